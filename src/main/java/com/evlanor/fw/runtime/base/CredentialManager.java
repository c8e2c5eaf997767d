/*
 * JSF phase listener bound to the render-response phase; it only prints a line to standard output
 * before and after that phase, and the after line includes the event source's class name.
 */
package com.evlanor.fw.runtime.base;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class CredentialManager implements PhaseListener {
    public void afterPhase(final PhaseEvent event) {
        System.out.println(event.getSource().getClass().getName() + "afterPhase");
    }
    @Override
    public void beforePhase( final PhaseEvent event ) {
        System.out.println("beforePhase");
    }

    @Override
    public PhaseId getPhaseId() {
        return PhaseId.RENDER_RESPONSE;
    }
}
