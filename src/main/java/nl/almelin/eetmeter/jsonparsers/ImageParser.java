/*
 * Decodes a response body into a Bitmap and stamps it with the density given at construction. The
 * result is returned inside a GraphImage as a UserExerciseGraph response, and the JSONObject
 * overload does nothing.
 */
package nl.almelin.eetmeter.jsonparsers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.GraphImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageParser extends JSONParser<GraphImage> {
    /**
     * Public and only read during parsing, so changing it before parsing changes the density set
     * on the bitmap.
     */
    public int displayDensity;

    public ImageParser(int displayDensity) {
        this.displayDensity = displayDensity;
    }

    @Override
    public void parseJSON(InputStream byteStream, long contentLength, DataStore dataStore) throws JSONException, IOException {
        // contentLength is not used, because decodeStream reads the whole body itself.
        Bitmap image = BitmapFactory.decodeStream(byteStream);
        // setDensity changes how the bitmap is scaled when drawn, not its pixel data.
        image.setDensity(displayDensity);

        response = new ServerResponse<>();
        response.responseType = ServerResponse.ServerResponseType.UserExerciseGraph;
        response.item = new GraphImage();
        response.item.image = image;
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {

    }
}
