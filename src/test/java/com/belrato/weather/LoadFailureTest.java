/*
 * Points the app at a local socket server that records each request path, answers some requests
 * with 404 and leaves the rest hanging, so that retries and timeouts can be timed on the
 * Robolectric clock. The tests check three things: a failed load is requested again when its page
 * is shown, a load still pending after 15 s ends and is requested again, and a load finished
 * earlier stays on screen. Each test starts its own server and the @After method tears it down.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.belrato.weather.utils.CityStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LoadFailureTest extends AppTestSupport {
    /**
     * An empty 404 that closes the connection, so the app sees the failure at once.
     */
    private static final String NOT_FOUND = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";

    /**
     * Request paths seen by the accepter thread; copy-on-write because that thread appends while
     * the test thread reads.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Sockets left unanswered, so their requests stay pending until closeServer closes them.
     */
    private final List<Socket> held = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test changes it while the accepter thread reads it; when null, only
     * alert requests fail.
     */
    private volatile String failingKey;
    private ServerSocket server;
    /**
     * Uptime taken just before launch, so waits can aim at fixed points such as 14 s after launch.
     */
    private long start;

    /** Points the app at a loopback server that answers 404 for alerts and failingKey and never answers the rest. */
    private void useSilentServer() throws IOException {
        // Port 0 takes any free port on the loopback address; the port actually bound goes into
        // the API URL below.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    // Only the request line is read: splitting "GET /a/b?x=1 HTTP/1.1" on a space
                    // or a question mark gives "/a/b" at index 1.
                    String path = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
                            .readLine().split("[ ?]")[1];
                    paths.add(path);
                    // && binds tighter than ||, so alert paths fail whatever failingKey holds.
                    if (path.startsWith("/alerts/") || failingKey != null && path.endsWith("/" + failingKey)) {
                        socket.getOutputStream().write(NOT_FOUND.getBytes(StandardCharsets.UTF_8));
                        socket.close();
                    } else {
                        held.add(socket);
                    }
                }
            } catch (IOException closed) {
                // accept throws once closeServer closes the server socket, which ends the loop and
                // the thread.
                return;
            }
        });
        // Daemon, so a thread blocked in accept cannot keep the test JVM alive.
        accepter.setDaemon(true);
        accepter.start();
        System.setProperty("weather.api.url", "http://127.0.0.1:" + server.getLocalPort() + "/");
    }

    @After
    public void closeServer() throws IOException {
        // Closing the server first stops the accepter; closing the held sockets then ends the
        // app's pending requests.
        if (server != null) server.close();
        for (Socket socket : held) socket.close();
    }

    /**
     * Counts only exact current-conditions paths for the key, so other endpoints ending in the
     * same key are not counted.
     */
    private long requests(String key) {
        return paths.stream().filter(p -> p.equals("/currentconditions/v1/" + key)).count();
    }

    /** True when the app's HTTP client closed the request, e.g. after its own 10 s read timeout. */
    private static boolean clientGaveUp(Socket socket) throws IOException {
        // A 1 ms timeout makes the read return at once: -1 means the client closed its side, while
        // a timeout means the connection is still open.
        socket.setSoTimeout(1);
        try {
            return socket.getInputStream().read() == -1;
        } catch (SocketTimeoutException stillOpen) {
            return false;
        }
    }

    private static void assertLoading(View page) {
        assertEquals("正在加载数据...", text(page, R.id.tvRefreshStatus));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRefreshHeader).getVisibility());
        assertEquals(0f, page.findViewById(R.id.layoutUIContainer).getAlpha(), 0f);
    }

    @Test
    public void failedLoadIsRequestedAgainWhenItsPageIsShown() throws IOException {
        useSilentServer();
        failingKey = "404404";
        saveCities("101020100", "上海", "404404", "无名");
        MainActivity activity = launch();
        // While failingKey is set, every path ending in the key gets a 404; the test waits until
        // three such requests have arrived.
        idleUntil(() -> paths.stream().filter(p -> p.endsWith("/404404")).count() == 3);

        // Clearing failingKey makes the next request hang, so the page stays in its loading state.
        failingKey = null;
        pager(activity).setCurrentItem(2, false);

        idleUntil(() -> requests("404404") == 2);
        assertLoading(page(activity, 2));
    }

    /** Opens 广州's page with its first request held by the silent server; start is set before launch. */
    private MainActivity openGuangzhouWhileItLoads() throws IOException {
        useSilentServer();
        saveCities("101280101", "广州");
        CityStorage.saveLastCityKey(app, "101280101");
        // Taken before launch, so the 15 s budget is measured from app start.
        start = SystemClock.uptimeMillis();
        MainActivity activity = launch();
        idleUntil(() -> requests("101280101") == 1 && page(activity, 1) != null);
        return activity;
    }

    @Test
    public void loadPast15SecondsEndsAndTheShownPageLoadsAgain() throws IOException {
        MainActivity activity = openGuangzhouWhileItLoads();

        // Moves the clock to 14 s after launch, just short of the 15 s timeout.
        advance(start + 14000 - SystemClock.uptimeMillis());
        assertLoading(page(activity, 1));
        assertEquals(1, requests("101280101"));

        // About 16 s after launch now, past the timeout.
        advance(2000);
        idleUntil(() -> requests("101280101") == 2);
        assertLoading(page(activity, 1));
        // The first connection is still open on the app's side, so the second request did not
        // follow a closed connection.
        assertFalse(clientGaveUp(held.get(0)));
    }

    @Test
    public void pullReleasedAsTheTimeoutIsDueLetsThePageLoadAgain() throws IOException {
        MainActivity activity = openGuangzhouWhileItLoads();

        // the pull is released as the 15 s timeout falls due, so the timeout runs before the
        // pull's rebind marks the city loading again
        ShadowSystemClock.advanceBy(Duration.ofMillis(start + 15100 - SystemClock.uptimeMillis()));
        drag(activity, 160, 100, 160, 280, 20, 50);
        advance(2000);
        idleUntil(() -> requests("101280101") == 2);
        assertFalse(clientGaveUp(held.get(0)));
    }

    @Test
    public void loadDoneBefore15SecondsStaysShownAfterThem() {
        saveCities("101020100", "上海");
        CityStorage.saveLastCityKey(app, "101020100");
        long start = SystemClock.uptimeMillis();
        MainActivity activity = launch();
        loadedPage(activity, 1);
        // Ten forecast rows show that the loaded data has been bound.
        idleUntil(() -> ((RecyclerView) page(activity, 1).findViewById(R.id.rvForecast)).getAdapter().getItemCount() == 10);
        // Lets the refresh header finish hiding after the load.
        advance(3000);
        assertEquals(View.INVISIBLE, page(activity, 1).findViewById(R.id.layoutRefreshHeader).getVisibility());

        // a wrongly fired timeout would show the loading header for at least a second
        advance(start + 15500 - SystemClock.uptimeMillis());
        View page = page(activity, 1);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layoutRefreshHeader).getVisibility());
        assertEquals(1f, page.findViewById(R.id.layoutUIContainer).getAlpha(), 0f);
        assertEquals("11", text(page, R.id.tvCurrentTemp));
    }
}
