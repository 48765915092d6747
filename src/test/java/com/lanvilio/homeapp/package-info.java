/** The screens are laid out and drawn by Android's own graphics code, so sizes in tests are real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.lanvilio.homeapp;

import org.robolectric.annotation.GraphicsMode;
