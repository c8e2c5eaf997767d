/*
 * Declares one operation that turns a GraphConfig and two boolean flags into an untyped Map.
 */
package com.evlanor.fm.chart;

import java.util.Map;

public interface IGraphConfigGen
{
   Map toConfigMap(GraphConfig pGraphConfig,boolean pIsAbcissaData,boolean pIsOrdinateData);
   
}
