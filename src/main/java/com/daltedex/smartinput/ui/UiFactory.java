package com.daltedex.smartinput.ui;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;

/**
 * This is a factory class for creating references of UI components or UI
 * controllers. <br/>
 * Inherit from this class, if you want to change the logic of creating UI
 * components or UI controllers.
 * 
 */
public class UiFactory {
    public Engine.ICandidateListener createFastCandidateWidget(ISurface surface) {
        // sub types 5 and 4 are the handwriting surfaces
        if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL
                || surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_HALF) {
            Engine.getInst().getWidgetManager().onCreateCandidatesView(surface);
            return new FastHandWriteCandidateWidget();
        }
        
        return (Engine.ICandidateListener) Engine.getInst().getWidgetManager().onCreateCandidatesView(surface);
    }
}
