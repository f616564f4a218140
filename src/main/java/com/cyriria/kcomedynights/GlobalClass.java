/*
 * Application subclass with no added behavior; the default lifecycle applies.
 */
package com.cyriria.kcomedynights;

import android.app.Application;

public class GlobalClass extends Application {
}
