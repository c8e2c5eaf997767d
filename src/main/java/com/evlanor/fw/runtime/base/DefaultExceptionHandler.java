/*
 * JSF exception handler wrapper that filters the queue of unhandled exceptions before delegating.
 * A ViewExpiredException invalidates the current session and redirects to the context root. An
 * exception with a MessageException anywhere in its cause chain becomes an error message on the
 * page. Each event it handles is removed from the queue, and the wrapped handler then processes
 * whatever is left.
 */
package com.evlanor.fw.runtime.base;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewExpiredException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.servlet.http.HttpSession;

public class DefaultExceptionHandler extends ExceptionHandlerWrapper {
    private ExceptionHandler wrapped;
    Logger log;
    FacesContext fc;

    public DefaultExceptionHandler(ExceptionHandler exceptionHandler) {
        this.wrapped = exceptionHandler;
        log = Logger.getLogger( this.getClass().getName() );
        // The FacesContext is taken once here and handle uses this stored reference rather than
        // looking up the current one.
        fc = FacesContext.getCurrentInstance();
    }

    @Override
    public ExceptionHandler getWrapped() {
        return this.wrapped;
    }
    private void redirectToTheErrorPage(FacesContext facesContext, String redirectUrl) {
        ExternalContext ec = facesContext.getExternalContext();
        try {
            // A committed response can no longer be redirected, so in that case the method returns
            // without doing anything; a null url redirects to the bare context path.
            if (ec.isResponseCommitted()) {
                return;
            }
            ec.redirect(ec.getRequestContextPath() + (redirectUrl != null?redirectUrl:""));
        } catch (IOException e) {
            throw new FacesException(e);
        }
    }
    private String invalidateSessionAndGetErrorPage(FacesContext facesContext, Throwable throwable) {
        // Passing false means no new session is created just to invalidate it; the page returned
        // is always "/".
        HttpSession session = (HttpSession) facesContext.getExternalContext().getSession(false);
        if (session != null) {
            session.invalidate();
        }
        return "/";
    }

    @Override
    public void handle() {
        for (Iterator<ExceptionQueuedEvent> iterator = super.getUnhandledExceptionQueuedEvents().iterator(); iterator.hasNext();) {
            ExceptionQueuedEvent event = iterator.next();
            ExceptionQueuedEventContext context = event.getContext();

            Throwable t = context.getException();

            if (t instanceof ViewExpiredException) {
                try {
                    log.severe("ViewExpiredException occurred!");

                    String page = invalidateSessionAndGetErrorPage(fc, t);

                    redirectToTheErrorPage(fc, page);
                } finally {
                    // The event is removed in a finally block, so it leaves the queue even when
                    // the redirect throws a FacesException.
                    iterator.remove();
                }
            } else {
                // a MessageException thrown by a listener is a message for the user (growl), not an error page
                for (Throwable c = t; c != null; c = c.getCause()) {
                    // Walks from the exception down through its causes; the first MessageException
                    // found supplies the message text, and the break makes sure the event is
                    // removed only once.
                    if (c instanceof MessageException) {
                        fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, c.getMessage(), ""));
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        // Only the events not removed above reach the wrapped handler.
        this.getWrapped().handle();
    }

}
