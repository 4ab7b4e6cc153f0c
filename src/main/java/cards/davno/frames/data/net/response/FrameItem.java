/*
 * Holds one frame entry as Gson fills it from the server's JSON by field name. There are no
 * setters, so the getters only read what was parsed.
 */
package cards.davno.frames.data.net.response;

/**
 * One frame of the server's list.
 */
public class FrameItem {

    private int id;
    private String name;
    private int priority;
    private String preview;
    private String image;
    private String bigImage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getPreview() {
        return preview;
    }

    public String getImage() {
        return image;
    }

    public String getBigImage() {
        return bigImage;
    }
}
