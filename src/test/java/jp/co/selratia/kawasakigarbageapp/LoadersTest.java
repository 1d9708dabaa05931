/*
 * Checks the forecast loader and the office-page loader by calling each loader's loadInBackground
 * directly against pages written into a TemporaryFolder and served over HTTP. serve() writes the
 * files, picks a port, sets the replacement.dir and replacement.port properties, starts
 * ReplacementServer and fills base, so it must run before any URL is built from base. stopServer()
 * runs after every test, stopping the server if one was started and clearing both properties. The
 * race test uses its own HttpServer whose handler is held back by two latches, so loading and
 * startLoading can be made to overlap.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.selratia.common.InfoLoader;
import jp.co.selratia.weather.WeatherCode;
import jp.co.selratia.weather.WeatherLoader;

import replacementserver.ReplacementServer;

/** The forecast and office-page loaders, against pages the replacement server serves from a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /**
     * A time in seconds; each later day adds 86400, and the expected day text is DAY1 * 1000 ms
     * formatted as "dd" in the default zone.
     */
    private static final long DAY1 = 1797476400L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplacementServer server;
    private String base;

    /**
     * server stays null in tests that never call serve(), hence the check; the properties are
     * cleared so a later test cannot pick up this folder or port.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("replacement.dir");
        System.clearProperty("replacement.port");
    }

    @Test
    public void theForecastKeepsCompleteDaysUpToEightWithTruncatedTemperatures() throws Exception {
        // Nine complete days: the assertion on nine.json expects an empty list from this page.
        StringBuilder nine = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            nine.append(i == 0 ? "" : ",").append(day(DAY1 + i * 86400L, "cloudy", "1.0", "2.0"));
        }
        // days.json has three days; the middle one has an empty icon and is not kept, so two
        // remain. broken.json stops inside the array and nokey.json lacks temperatureMax, and both
        // must give an empty list.
        serve("days.json", forecast(day(DAY1, "rain", "-1.5", "23.7") + "," + day(DAY1 + 86400L, "", "3", "9") + ","
                        + day(DAY1 + 2 * 86400L, "snow", "-0.6", "4.9")),
                "nine.json", forecast(nine.toString()),
                "broken.json", "{\"daily\": {\"data\": [",
                "nokey.json", forecast("{\"time\": " + DAY1 + ", \"icon\": \"rain\", \"temperatureMin\": 1}"));

        List<WeatherCode> days = weather(base + "days.json");
        assertEquals(2, days.size());
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        assertEquals(dd.format(new Date(DAY1 * 1000L)), days.get(0).getDay());
        // Temperatures lose their fraction toward zero: max 23.7 gives "23", min -1.5 gives "-1";
        // the next line checks 4.9 giving "4" and -0.6 giving "0".
        assertEquals(Arrays.asList("rain", "23", "-1"), Arrays.asList(days.get(0).getWeather(), days.get(0).getTemphi(), days.get(0).getTemple()));
        assertEquals(Arrays.asList("snow", "4", "0"), Arrays.asList(days.get(1).getWeather(), days.get(1).getTemphi(), days.get(1).getTemple()));

        assertTrue(weather(base + "nine.json").isEmpty());
        assertTrue(weather(base + "broken.json").isEmpty());
        assertTrue(weather(base + "nokey.json").isEmpty());
        // A null URL gives null, not an empty list.
        assertNull(weather(null));
    }

    /**
     * asked opens once the request reaches the handler; answer holds the response back until the
     * test releases it.
     */
    @Test
    public void aStartWhileTheForecastLoadsDeliversNoHalfBuiltList() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = forecast(day(DAY1, "rain", "1", "2")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        Bundle args = new Bundle();
        // The URL is passed under the key read from the key_weather_xml string resource.
        args.putString(AppTestSupport.app().getString(R.string.key_weather_xml), "http://localhost:" + slow.getAddress().getPort() + "/");
        Loader<ArrayList<WeatherCode>> loader = new WeatherLoader(AppTestSupport.app(), null).onCreateLoader(0, args);
        List<ArrayList<WeatherCode>> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));
        // The load runs on another thread so the main thread can call startLoading while that load
        // is blocked in the handler.
        Future<ArrayList<WeatherCode>> load = Executors.newSingleThreadExecutor()
                .submit(((AsyncTaskLoader<ArrayList<WeatherCode>>) loader)::loadInBackground);
        try {
            asked.await();
            loader.startLoading();
            // Nothing may reach the listener while the background load is still waiting for its
            // response.
            assertTrue(delivered.isEmpty());
            answer.countDown();
            // Once released, the single rain day comes back; the 10 s timeout keeps a stuck load
            // from hanging the run.
            assertEquals(1, load.get(10, TimeUnit.SECONDS).size());
        } finally {
            // Counting down again is harmless if already released, and it frees the handler thread
            // when an assertion failed first.
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void theOfficePageGivesTheTextAfterEachTextblockParagraph() throws Exception {
        // Only the p text inside mol_textblock divs is expected: the block holding only an h2 adds
        // nothing and the mol_footer paragraph is left out.
        serve("office.html", "<html><body><div class=\"mol_textblock\"><h2>見出し</h2></div>"
                + "<div class=\"mol_textblock\"><p>一つめ</p></div><div class=\"mol_textblock\"><p>二つめ</p></div>"
                + "<div class=\"mol_footer\"><p>川崎市</p></div></body></html>",
                "end.html", "<html><body><div class=\"mol_textblock\"><p>最後</p></div></body></html>");
        // The bundle key is the infourl_data entry at index office_num and its value is the page
        // URL to load.
        String[] urls = AppTestSupport.app().getResources().getStringArray(R.array.infourl_data);
        Bundle args = new Bundle();
        args.putInt("office_num", 2);
        args.putString(urls[2], base + "office.html");
        InfoLoader loader = new InfoLoader(null, AppTestSupport.app());
        assertEquals(Arrays.asList("一つめ", "二つめ"), ((AsyncTaskLoader<?>) loader.onCreateLoader(1, args)).loadInBackground());
        // a page that ends inside the text block
        args.putString(urls[2], base + "end.html");
        AsyncTaskLoader<?> end = (AsyncTaskLoader<?>) loader.onCreateLoader(1, args);
        // Run on another thread so a load that never ends fails through the 10 s timeout rather
        // than hanging.
        assertEquals(Arrays.asList("最後"), Executors.newSingleThreadExecutor().submit(end::loadInBackground).get(10, TimeUnit.SECONDS));

        // No URL is stored under urls[3], and the loader returns null for it.
        args.putInt("office_num", 3);
        assertNull(((AsyncTaskLoader<?>) loader.onCreateLoader(1, args)).loadInBackground());
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<WeatherCode> weather(String url) {
        Bundle args = new Bundle();
        args.putString(AppTestSupport.app().getString(R.string.key_weather_xml), url);
        return ((AsyncTaskLoader<ArrayList<WeatherCode>>) new WeatherLoader(AppTestSupport.app(), null).onCreateLoader(0, args)).loadInBackground();
    }

    /**
     * min and max go in unquoted, so strings such as "-1.5" become JSON numbers; only icon is
     * quoted.
     */
    private static String day(long time, String icon, String min, String max) {
        return "{\"time\": " + time + ", \"icon\": \"" + icon + "\", \"temperatureMin\": " + min + ", \"temperatureMax\": " + max + "}";
    }

    private static String forecast(String days) {
        return "{\"daily\": {\"data\": [" + days + "]}}";
    }

    /** Serves the given files (name, text) from a temp folder on a free port. */
    private void serve(String... nameAndText) throws Exception {
        // Arguments come as name, text pairs; a trailing name without text throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.write(tmp.getRoot().toPath().resolve(nameAndText[i]), nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        int port;
        // Binding port 0 and closing the socket at once yields a free port number for the server
        // to bind next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before start() so the server serves this folder on this port.
        System.setProperty("replacement.dir", tmp.getRoot().toString());
        System.setProperty("replacement.port", String.valueOf(port));
        server = ReplacementServer.start();
        base = "http://localhost:" + port + "/";
    }
}
