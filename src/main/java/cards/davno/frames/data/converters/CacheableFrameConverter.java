/*
 * Wraps frames as CacheableFrame objects: the list method keeps input order and hands each element
 * to the single-frame method, which passes it to the CacheableFrame constructor.
 */
package cards.davno.frames.data.converters;

import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;

import java.util.ArrayList;
import java.util.List;

public class CacheableFrameConverter {

    public static List<CacheableFrame> convert(List<Frame> serverFrames) {
        List<CacheableFrame> modelFrames = new ArrayList<>(serverFrames.size());
        for (Frame frame : serverFrames) {
            modelFrames.add(convert(frame));
        }
        return modelFrames;
    }

    public static CacheableFrame convert(Frame frame) {
        return new CacheableFrame(frame);
    }
}
