/*
 * Turns network FrameItem responses into frames. The list method keeps input order and calls the
 * single-item method for each element. That method copies id, name, priority, preview, image and
 * big image into a new Frame and wraps it in a CacheableFrame.
 */
package cards.davno.frames.data.converters;

import cards.davno.frames.data.net.response.FrameItem;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;

import java.util.ArrayList;
import java.util.List;

public class FrameConverter {

    public static List<Frame> convert(List<FrameItem> serverFrames) {
        List<Frame> modelFrames = new ArrayList<>(serverFrames.size());
        for (FrameItem frame : serverFrames) {
            modelFrames.add(convert(frame));
        }
        return modelFrames;
    }

    public static CacheableFrame convert(FrameItem frame) {
        return new CacheableFrame(new Frame(frame.getId(), frame.getName(),
            frame.getPriority(), frame.getPreview(), frame.getImage(), frame.getBigImage()
        ));
    }

}
