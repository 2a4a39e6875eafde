/*
 * The platform server stand-in's image-notice API: the notices chosen by what the store holds under
 * TYPE ("POPUP": two popup pages, "ROLLING": one rolling notice of the same pages, "NONE": none),
 * their addresses carrying the request's display language; and the notice images over HTTP as
 * plain solid-colour PNGs of each page's size (the rolling notice's address shows its first page).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ImageNoticeApi {

    /** Which notices the server answers: "POPUP" (the default), "ROLLING" or "NONE". */
    public static final String TYPE = "imagenotice.type";
    public static final long ROLLING_ID = 300;

    /** Each page: id, image width and height, colour, click type and scheme (null: its own image). */
    private static final Object[][] PAGES = {
            {101L, 600, 800, 0xE53935, "custom", "mygame://reward?item=1"},
            {102L, 800, 600, 0x1E88E5, "openUrl", null},
    };

    private ImageNoticeApi() {
    }

    public static PlatformServer install(PlatformServer server) {
        server.store.put(TYPE, "POPUP");
        server.route("launching.getImageNotices", request -> notices(server, request.getJSONObject("body")));
        server.routeHttp("/imagenotice/image", ImageNoticeApi::image);
        return server;
    }

    private static JSONObject notices(PlatformServer server, JSONObject request) throws JSONException {
        String type = (String) server.store.get(TYPE);
        if ("NONE".equals(type)) return new JSONObject().put("pageList", new JSONArray());
        String address = server.httpUrl() + "imagenotice/";
        String language = "&lang=" + request.optString("displayLanguage");
        JSONArray pages = new JSONArray();
        for (Object[] page : PAGES) {
            String path = "image?id=" + page[0] + language;
            pages.put(new JSONObject()
                    .put("imageNoticeId", page[0])
                    .put("path", path)
                    .put("imageInfo", new JSONObject().put("width", page[1]).put("height", page[2]))
                    .put("clickType", page[4])
                    .put("clickScheme", page[5] == null ? address + path : page[5]));
        }
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JSONObject answer = new JSONObject()
                .put("type", type)
                .put("footerHeight", 40)
                .put("nextPopupTimeMillis", tomorrow)
                .put("pageList", pages);
        if ("ROLLING".equals(type)) {
            return answer.put("address", address + "image?id=" + PAGES[0][0] + language).put("rollingImageNoticeId", ROLLING_ID);
        }
        return answer.put("address", address);
    }

    private static MockResponse image(RecordedRequest request) throws IOException {
        String id = request.getRequestUrl().queryParameter("id");
        for (Object[] page : PAGES) {
            if (!String.valueOf(page[0]).equals(id)) continue;
            BufferedImage image = new BufferedImage((int) page[1], (int) page[2], BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, (int) page[3]);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        }
        return new MockResponse().setResponseCode(404);
    }
}
