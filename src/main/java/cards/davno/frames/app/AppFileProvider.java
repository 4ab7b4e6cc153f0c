/*
 * Extends the support library FileProvider unchanged; all behavior is inherited.
 */
package cards.davno.frames.app;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
