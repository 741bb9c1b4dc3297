/* Stand-in for the engine library libsmartinput: placeholder until the natives are written. */
