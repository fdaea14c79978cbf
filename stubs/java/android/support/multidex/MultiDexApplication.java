// Stands in for the multidex library's MultiDexApplication: a plain Application, as one class path needs no extra dex files.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
