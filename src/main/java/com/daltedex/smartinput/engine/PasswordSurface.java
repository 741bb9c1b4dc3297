/*
 * Local surface with the password qwerty layout and configuration, reporting the password surface
 * type.
 */
package com.daltedex.smartinput.engine;

import com.daltedex.smartinput.R;

/**
 * Password keyboard surface.
 */
public class PasswordSurface extends LocalSurface {
    public PasswordSurface() {
        super(R.layout.eng_qwerty_password, R.xml.eng_surface_password);
        setType(ISurface.SURFACE_TYPE_PASSWORD);
    }
}
