package com.evlanor.fm.chart;

/**
 * The chart settings an IGraphConfigGen turns into a config map. No caller reads a setting yet,
 * so it has none.
 */
public class GraphConfig {

}
