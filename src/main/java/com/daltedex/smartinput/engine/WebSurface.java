/*
 * Local surface with the web qwerty layout and configuration, reporting the URL surface type.
 */
package com.daltedex.smartinput.engine;

import com.daltedex.smartinput.R;

/**
 * URL keyboard surface.
 */
public class WebSurface extends LocalSurface {
    public WebSurface() {
        super(R.layout.eng_qwerty_web, R.xml.eng_surface_web);
        setType(ISurface.SURFACE_TYPE_URL);
    }
}
