/*
 * Checks how ComposedResponse reads an OkHttp response. Success bodies become the target type or a
 * list of it, and unknown fields are ignored. Error bodies become an API error whose httpCode is
 * set from the status, or a message built from the raw body. A thrown exception can also be
 * wrapped. The Location and ETag headers give the created resource id and a version. The response
 * helper builds each synthetic response in memory, so no server is involved.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.FailedRequestException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.jupiter.api.Test;

class ComposedResponseTest {

    /**
     * A UUID that serves as the last segment of the Location headers.
     */
    private static final String ID = "0b4f7c1e-8d2a-4f5b-9c3e-1a2b3c4d5e6f";

    /**
     * The headers are passed as alternating name and value pairs, such as "ETag", "7". The request
     * is set because OkHttp's Response.Builder needs one to build.
     */
    private static Response response(final int code, final String body, final String... headers) {
        final Response.Builder builder = new Response.Builder().request(new Request.Builder().url("http://ignis.test/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("message")
                .body(ResponseBody.create(body, MediaType.get("application/json")));
        for (int i = 0; i < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        return builder.build();
    }

    @Test
    void successfulBodiesAreReadAsObjectOrList() {
        // The extra field "x" is ignored, and orElseThrow returns the same instance when the
        // request succeeded.
        final ComposedResponse<LoggingInfoDto> object = new ComposedResponse<>(response(200, "{\"tenantIdentifier\":\"t-1\",\"x\":1}"), LoggingInfoDto.class);
        assertThat(object.getBody()).isEqualTo(new LoggingInfoDto("t-1"));
        assertThat(object.orElseThrow()).isSameAs(object);

        // With an array body, the elements come from getBodyAsList and getBody stays null.
        final ComposedResponse<String> list = new ComposedResponse<>(response(200, "[\"a\",\"b\"]"), String.class);
        assertThat(list.getBodyAsList()).containsExactly("a", "b");
        assertThat(list.getBody()).isNull();
    }

    @Test
    void errorBodiesAreReadAsApiErrorWithTheHttpCodeOrKeptRaw() {
        // The body's httpCode of 0 is replaced by the response status 400, and the extra field
        // "more" is ignored.
        final ComposedResponse<Void> apiError = new ComposedResponse<>(response(400,
                "{\"localDateTime\":\"2024-01-01T10:00:00.000+0000\",\"code\":15004,\"httpCode\":0,\"debugMessage\":\"running\",\"more\":1}"), Void.class);
        assertThat(apiError.getErrorBody().code()).isEqualTo(15004);
        assertThat(apiError.getErrorBody().httpCode()).isEqualTo(400);
        assertThat(apiError.isBadRequest()).isTrue();

        // A non-JSON 502 body is kept inside a built message. 502 counts as service unavailable,
        // and orElseThrow fails with the code in its message.
        final ComposedResponse<Void> raw = new ComposedResponse<>(response(502, "<html>bad gateway</html>"), Void.class);
        assertThat(raw.getErrorBody().debugMessage()).isEqualTo("Requests failed with code [ 502 ] and body [ <html>bad gateway</html> ]");
        assertThat(raw.isServiceUnavailable()).isTrue();
        assertThatThrownBy(raw::orElseThrow).isInstanceOf(FailedRequestException.class).hasMessageContaining("502");

        // For a 403, the message is fixed whatever the body holds.
        assertThat(new ComposedResponse<>(response(403, "{\"code\":1}"), Void.class).getErrorBody().debugMessage())
                .isEqualTo("Unauthorized request");
        // A thrown exception's message becomes debugMessage. The result counts as a server error
        // but not as unreachable.
        final ComposedResponse<Void> failed = ComposedResponse.ofThrowable(new IOException("refused"));
        assertThat(failed.getErrorBody().debugMessage()).isEqualTo("refused");
        assertThat(failed.isServerError()).isTrue();
        assertThat(failed.isServerUnreachable()).isFalse();
    }

    @Test
    void locationAndVersionComeFromTheHeaders() {
        // For an absolute Location ending in the id, both lookups give the id, and an ETag of 7
        // gives version 7L.
        final ComposedResponse<Void> created = new ComposedResponse<>(response(201, "",
                "Location", "https://ignis.test/migrations/" + ID, "ETag", "7"), Void.class);
        assertThat(created.getLastCreatedResource()).isEqualTo(ID);
        assertThat(created.location()).isEqualTo(ID);
        assertThat(created.getVersion()).isEqualTo(7L);
        // The header lookup ignores case: "etag" finds "ETag".
        assertThat(created.getStringHeader("etag")).contains("7");

        // Here the last segment is "batch", so getLastCreatedResource gives null, while location
        // still finds the id earlier in the path.
        final ComposedResponse<Void> nested = new ComposedResponse<>(response(201, "", "Location", "/migrations/" + ID + "/batch"), Void.class);
        assertThat(nested.getLastCreatedResource()).isNull();
        assertThat(nested.location()).isEqualTo(ID);

        // A quoted ETag already fails in the constructor, so the version is parsed as soon as the
        // response is wrapped.
        assertThatThrownBy(() -> new ComposedResponse<>(response(200, "", "ETag", "\"7\""), Void.class))
                .isInstanceOf(NumberFormatException.class);
        // Asking a 404 response for its location throws instead of returning null.
        assertThatThrownBy(new ComposedResponse<>(response(404, ""), Void.class)::location)
                .isInstanceOf(FailedRequestException.class);
    }
}
