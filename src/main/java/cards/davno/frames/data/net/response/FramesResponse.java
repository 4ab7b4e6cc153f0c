package cards.davno.frames.data.net.response;

import java.util.List;

/**
 * The frame list as the server sends it; result is "ok" when the list is good.
 */
public class FramesResponse {

    private String result;
    private List<FrameItem> frames;

    public String getResponseResult() {
        return result;
    }

    public List<FrameItem> getFrames() {
        return frames;
    }
}
