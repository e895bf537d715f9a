/*
 * Integration tests that drive a page served at localhost:8080 over plain HTTP. One client per
 * test instance keeps cookies, so a test's later requests carry what earlier responses set. Tests
 * fetch the page, then post its form back through postBack, which copies the hidden fields from
 * the returned markup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FocusPageIT {

    private static final URI PAGE = URI.create("http://localhost:8080/");
    /**
     * Cookies from earlier responses go back on later requests, so a postback reaches the same
     * server-side state as the page it came from.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    // Posts the form back, all hidden fields kept, with the given text fields filled in.
    private String postBack(String page, String typed) throws Exception {
        StringBuilder form = new StringBuilder(typed);
        // Only markup before the first closing form tag is searched, and a page without one makes
        // substring throw. Name must precede value inside a tag; values are URL-encoded, names are
        // not.
        Matcher hidden = Pattern.compile("<input[^>]*name=\"(form|ice\\.\\w+|javax\\.faces\\.\\w+)\"[^>]*value=\"([^\"]*)\"").matcher(page.substring(0, page.indexOf("</form>")));
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(PAGE.resolve("/focus.xhtml"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()))).body();
    }

    @Test
    public void pageShowsSixteenFieldsTheSelectAndTheTable() throws Exception {
        HttpResponse<String> response = send(HttpRequest.newBuilder(PAGE));
        assertEquals(200, response.statusCode());
        String page = response.body();
        // Splitting yields one more piece than matches, so 16 text inputs give 17 pieces.
        assertEquals(page, 16, page.split("type=\"text\"").length - 1);
        assertTrue(page, page.contains("<select") && page.contains("<table id=\"table\""));
    }

    @Test
    public void typedTextStaysInTheBeanAndTheTableMovesOn() throws Exception {
        String page = send(HttpRequest.newBuilder(PAGE)).body();
        // Reduces the whole page to the first matching input id; with no match the page is
        // returned unchanged.
        String first = page.replaceAll("(?s).*?<input id=\"(form:\\w+)\".*", "$1");
        page = postBack(page, first + "=ab");
        Thread.sleep(500);
        // The text is not sent again: what shows is what the bean kept, beside the pushed refill.
        page = postBack(page, "");
        assertTrue(page, page.contains("value=\"ab\""));
        assertTrue(page, page.contains("<td>item0</td>") && page.contains("<td>item99</td>"));
    }
}
