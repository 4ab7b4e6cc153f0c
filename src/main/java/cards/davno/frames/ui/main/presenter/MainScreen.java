/*
 * Callbacks the main presenter makes to show frames, a loading state or a load error.
 */
package cards.davno.frames.ui.main.presenter;

import cards.davno.frames.model.Frame;

import java.util.List;

public interface MainScreen {

    void onFramesLoad(List<Frame> frames);

    void onStartLoad();

    void onFramesLoadError(Throwable t);

}
