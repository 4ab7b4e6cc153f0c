/*
 * Keeps the frame list by filling in NetworkBoundRepository's hooks. The cache is a JSON string
 * under one preference key, read when the base constructor runs and rewritten on each save. Remote
 * data comes from the server's frames response, converted item by item.
 */
package cards.davno.frames.data.repository;

import cards.davno.frames.app.ThisApp;
import cards.davno.frames.data.converters.FrameConverter;
import cards.davno.frames.data.net.Api;
import cards.davno.frames.data.net.response.FramesResponse;
import cards.davno.frames.data.repository.component.NetworkBoundRepository;
import cards.davno.frames.model.Frame;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.List;

public class FrameRepository extends NetworkBoundRepository<List<Frame>> {

    private static FrameRepository instance;

    public static FrameRepository getInstance() {
        if (instance == null) {
            instance = new FrameRepository();
        }
        return instance;
    }

    private Gson gson;

    /**
     * The base constructor calls this before fetchCachedData. gson has no field initializer, so
     * the value set here is not overwritten when this class's own field initialization runs
     * afterwards.
     */
    @Override
    protected void init() {
        gson = new Gson();
    }

    @Override
    protected List<Frame> fetchCachedData() {
        String json = ThisApp.prefs().getString("frame_list_json", null);
        // Returns null when nothing was saved yet, so the base class starts without a cached
        // value.
        return json == null ? null : gson.fromJson(json, new TypeToken<List<Frame>>(){}.getType());
    }

    @Override
    protected Observable<List<Frame>> fetchRemoteData() {
        return Api.serverApi().getFrames("wanted.photoframes")
            .map(FramesResponse::getFrames)
            .map(FrameConverter::convert);
    }

    @Override
    protected boolean isDataEqual(List<Frame> data1, List<Frame> data2) {
        return data1.equals(data2);
    }

    @Override
    protected void saveData(List<Frame> data) {
        String json = gson.toJson(data);
        ThisApp.prefs().edit().putString("frame_list_json", json).apply();
    }

}
