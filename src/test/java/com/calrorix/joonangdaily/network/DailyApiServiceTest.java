/*
 * Checks DailyApiService's three Retrofit calls against a local MockWebServer. Each call takes its
 * path as an argument, resolved against the base URL, and the query values, headers and form
 * fields are encoded on the way out. Gson parses each body into a JsonObject. The server answers
 * in order with count 0, 1 and 2, so each count ties a response to the call that took it.
 */
package com.calrorix.joonangdaily.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.InetAddress;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DailyApiServiceTest {

    @Test
    public void callsTakeTheWholePathAndAnswerJson() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Port 0 lets the system pick a free port, and server.url then gives the matching base
            // URL.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody("{\"count\":" + i + "}"));
            DailyApiService api = new Retrofit.Builder().baseUrl(server.url("/"))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(DailyApiService.class);

            // The path is passed already escaped and arrives unchanged. The space in the query
            // value is sent as %20, and the header map becomes a real header.
            JsonObject data = api.getData("api/news/%EB%89%B4%EC%8A%A4", Map.of("q", "a b"), Map.of("X-Token", "t1")).execute().body();
            assertEquals(0, data.get("count").getAsInt());
            RecordedRequest get = server.takeRequest();
            assertEquals("/api/news/%EB%89%B4%EC%8A%A4?q=a%20b", get.getPath());
            assertEquals("t1", get.getHeader("X-Token"));

            // Empty maps add no query string and no headers.
            assertEquals(1, api.getList("api/list", Map.of(), Map.of()).execute().body().get("count").getAsInt());
            assertEquals("/api/list", server.takeRequest().getPath());

            assertEquals(2, api.postList("api/post", Map.of("title", "a&b")).execute().body().get("count").getAsInt());
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("/api/post", post.getPath());
            // The field goes out form-encoded in the POST body, so the & becomes %26.
            assertEquals("title=a%26b", post.getBody().readUtf8());
        }
    }
}
