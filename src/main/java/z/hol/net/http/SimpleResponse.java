package z.hol.net.http;

/** Status code and body text of one HTTP exchange. */
public class SimpleResponse {
    private final int statusCode;
    private final String content;

    public SimpleResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return content;
    }
}
