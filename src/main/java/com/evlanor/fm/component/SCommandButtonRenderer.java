/*
 * Registers PrimeFaces' command button renderer, unchanged, under the SCommandButton renderer
 * type.
 */
package com.evlanor.fm.component;

import javax.faces.render.FacesRenderer;

import org.primefaces.component.commandbutton.CommandButtonRenderer;

@FacesRenderer(componentFamily = "org.primefaces.component", rendererType = "SCommandButton")
public class SCommandButtonRenderer extends CommandButtonRenderer {

}
