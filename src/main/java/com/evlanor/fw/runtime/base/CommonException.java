/*
 * Static helpers that report errors to a PrimeFaces page. Each error call adds a SEVERITY_ERROR
 * FacesMessage and sets the "error" callback parameter, and isError checks that parameter, so
 * later code in the same request can see an earlier failure.
 */
package com.evlanor.fw.runtime.base;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.primefaces.context.RequestContext;

public class CommonException {
    public static boolean isError() {
        RequestContext context = RequestContext.getCurrentInstance();

        return ((context.getCallbackParams().get("error") != null));
    }
    public static void error( Exception e ) {
        e.printStackTrace();
        RequestContext context = RequestContext.getCurrentInstance();

        // Uses the exception's message as the summary; the String overload instead uses the fixed
        // summary "Error!" with the message as detail.
        FacesContext.getCurrentInstance().addMessage( null, new FacesMessage(FacesMessage.SEVERITY_ERROR, e.getMessage(), "") );

        context.addCallbackParam("error", true);
    }
    public static void error( String message ) {
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error!", message) );
        RequestContext context = RequestContext.getCurrentInstance();

        context.addCallbackParam("error", true);
    }
}
