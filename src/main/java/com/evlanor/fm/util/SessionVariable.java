/*
 * Session-scoped Spring bean that, when it is created, copies the servlet session's maximum
 * inactive interval in seconds from the current FacesContext, so it must be created during a JSF
 * request.
 */
package com.evlanor.fm.util;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "session")
public class SessionVariable implements Serializable {
    private static final long serialVersionUID = 1l;
    /**
     * Holds 0 until init runs; after that it holds the container's session timeout.
     */
    int SessionTimeOut = 0;

    @PostConstruct
    public void init() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        setSessionTimeOut(ctx.getExternalContext().getSessionMaxInactiveInterval());
    }
    public int getSessionTimeOut() {
        return SessionTimeOut;
    }
    public void setSessionTimeOut(int sessionTimeOut) {
        SessionTimeOut = sessionTimeOut;
    }
}
