/*
 * Wraps the outcome of one HTTP call, either a finished OkHttp response or a locally built error
 * state, so callers can check status and read typed data without handling transport details. The
 * response constructor records the status code and derives the error flag from it. It then reads
 * the body once, parsing it as a typed object, a typed list or an ApiError depending on that flag
 * and on the JSON shape, and pulls ETag, Location and all headers. Error helpers later choose an
 * ApiError by fixed priority, and the status predicates only compare the stored code.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http;

import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.UNAUTHORIZED;

import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.FailedRequestException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;

import okhttp3.Response;
import okhttp3.ResponseBody;

@Getter
@NoArgsConstructor
public class ComposedResponse<T> {

    /**
     * Two placeholders, filled in order with the status code and then a body or ApiError.
     */
    public static final String FAILED_REQUEST_ERROR_MESSAGE = "Requests failed with code [ %s ] and body [ %s ]";

    private int code;
    private T body;
    /**
     * Filled only when a successful body is a top-level JSON array; an object body fills body
     * instead, and the other of the two stays null.
     */
    private List<T> bodyAsList;
    @Getter(AccessLevel.NONE)
    private String location;
    /**
     * Parsed from the ETag header as a plain decimal number; null when the header is absent.
     */
    private Long version;
    private String rawBody;
    private ApiError errorBody;
    @Getter(AccessLevel.NONE)
    private boolean hasErrors;
    /**
     * The last Location segment, kept only if it is a UUID. For
     * "/items/123e4567-e89b-12d3-a456-426614174000/x" this is null while location holds the UUID.
     */
    private String lastCreatedResource;
    private Throwable throwable;
    /**
     * Starts as an empty map, so getStringHeader works on factory-built instances that never see
     * real headers.
     */
    private Map<String, List<String>> headers = new HashMap<>();

    /**
     * Builds an error result without a network response. errorBody stays null, so getErrorBody
     * falls back to formatting the raw body unless the code is 401 or 403.
     */
    public static <Z> ComposedResponse<Z> ofErrorState(final int code, final String body) {
        final ComposedResponse<Z> response = new ComposedResponse<>();
        response.code = code;
        response.hasErrors = true;
        response.rawBody = body;
        return response;
    }

    /**
     * Always reports code 500, so isServerError is true and isServerUnreachable is false even when
     * the connection never opened. getErrorBody then uses the throwable's message.
     */
    public static <Z> ComposedResponse<Z> ofThrowable(final Throwable throwable) {
        final ComposedResponse<Z> response = new ComposedResponse<>();
        response.code = INTERNAL_SERVER_ERROR.value();
        response.hasErrors = true;
        response.throwable = throwable;
        return response;
    }

    @SneakyThrows
    public ComposedResponse(final Response response, final Class<T> targetClass) {
        this.code = response.code();
        // Must be set before the body is read, because extractResponseBody branches on it.
        this.hasErrors = !isSuccessful();
        // Without a body, rawBody, body, bodyAsList and errorBody all stay null.
        Optional.ofNullable(response.body())
            .ifPresent(item -> extractResponseBody(item, targetClass));
        this.version = Optional.ofNullable(response.header("ETag"))
            .map(Long::parseLong)
            .orElse(null);
        this.location = Optional.ofNullable(response.header("Location"))
            .map(this::getLocationFromPath)
            .orElse(null);
        // Splitting on "/" and taking the last element means a trailing slash leaves the UUID out,
        // since split drops trailing empty strings.
        this.lastCreatedResource = Optional.ofNullable(response.header("Location"))
            .map(item -> item.split("/"))
            .map(locationRoute -> locationRoute[locationRoute.length - 1])
            .filter(this::isValidUUID)
            .orElse(null);
        this.headers = response.headers().toMultimap();
    }

    @SneakyThrows
    private void extractResponseBody(final ResponseBody response, final Class<T> targetClass) {
        final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule());
        final var bodyAsString = response.string();
        this.rawBody = bodyAsString;
        if (this.hasErrors) {
            try {
                // An error body that is not an ApiError leaves errorBody null, and rawBody still
                // holds the text.
                this.errorBody = objectMapper.readValue(bodyAsString, ApiError.class);
            } catch (Exception e) {
                // ignore the exception
            }
        } else {
            // Only arrays and objects are mapped; a scalar or JSON null leaves both body and
            // bodyAsList null.
            final JsonNode jsonNode = objectMapper.readTree(bodyAsString);
            if (jsonNode.isArray()) {
                // Builds the runtime type List<targetClass>, since a Class alone cannot describe a
                // generic list.
                final CollectionType typeReference = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, targetClass);
                this.bodyAsList = objectMapper.readValue(bodyAsString, typeReference);
            } else if (jsonNode.isObject()) {
                this.body = objectMapper.readValue(bodyAsString, targetClass);
            }
        }
    }

    public ComposedResponse<T> orElseThrow() {
        // Uses the status code rather than hasErrors, so a factory-built result with code 200
        // would pass.
        if (!isSuccessful()) {
            throw new FailedRequestException(FAILED_REQUEST_ERROR_MESSAGE.formatted(this.code,
                getErrorBody()));
        }
        return this;
    }

    @SneakyThrows
    public ApiError getErrorBody() {
        // Priority: 401/403 first, then a stored throwable, then a parsed error body, then a
        // message built from the raw body. For code 403 with a parsed body, the result is still
        // "Unauthorized request".
        if (this.code == UNAUTHORIZED.value() || this.code == FORBIDDEN.value()) {
            return new ApiError(0, this.code, "Unauthorized request");
        } else if (Objects.nonNull(this.throwable)) {
            return new ApiError(0, this.code, this.throwable.getMessage());
        } else if (this.hasErrors && Objects.nonNull(this.errorBody)) {
            // The parsed body goes through withHttpCode(code), so the returned error carries this
            // response's status.
            return this.errorBody.withHttpCode(this.code);
        }
        return new ApiError(0, this.code, FAILED_REQUEST_ERROR_MESSAGE.formatted(this.code,
            this.rawBody));
    }

    @SneakyThrows
    public <E> E getErrorBodyAs(final Class<E> referanceClass) {
        if (!hasErrors) {
            throw new FailedRequestException(FAILED_REQUEST_ERROR_MESSAGE.formatted(this.code,
                this.rawBody));
        }
        final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule());
        return objectMapper.readValue(this.rawBody, referanceClass);
    }

    public String location() {
        if (!isSuccessful()) {
            throw new FailedRequestException("Request not successful " + this.code);
        }
        return this.location;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public boolean hasException() {
        return Objects.nonNull(this.throwable);
    }

    public boolean isTokenInvalidError() {
        return !isSuccessful() && (this.code == UNAUTHORIZED.value() || this.code == FORBIDDEN.value());
    }

    public boolean isUrlInvalidError() {
        return !isSuccessful() && this.code == NOT_FOUND.value();
    }

    public boolean isServerUnreachable() {
        // Code 0 occurs only when nothing set it, for example an instance built with the
        // no-argument constructor, because ofThrowable uses 500.
        return this.code == 0;
    }

    public boolean isServerError() {
        return this.code >= 500 && this.code < 600;
    }

    public boolean isServiceUnavailable() {
        // Inclusive range: 502, 503 and 504 match, but 500 and 501 do not.
        return 502 <= this.code && this.code <= 504;
    }

    public boolean isForbidden() {
        return Objects.equals(this.code, FORBIDDEN.value());
    }

    public boolean isBadRequest() {
        return Objects.equals(this.code, BAD_REQUEST.value());
    }

    public Optional<String> getStringHeader(final String header) {
        // Returns only the first value of a repeated header. OkHttp's toMultimap stores lower-case
        // names, so lookups need lower-case keys for responses built from a real call.
        return Optional.ofNullable(this.headers.get(header))
            .filter(Predicate.not(List::isEmpty))
            .map(List::getFirst);
    }

    /**
     * Accepts the 8-4-4-4-12 hex layout in any letter case. It does not check version or variant
     * digits.
     */
    private boolean isValidUUID(final String uuidStr) {
        final String uuidPattern = "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$";
        final Pattern pattern = Pattern.compile(uuidPattern, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(uuidStr).matches();
    }

    /**
     * Returns the first matching segment in left-to-right order, so in "/a/<uuid1>/b/<uuid2>" the
     * result is uuid1.
     */
    private String getLocationFromPath(final String path) {
        return Arrays.stream(path.split("/"))
            .filter(this::isValidUUID)
            .findFirst()
            .orElse(null);
    }

    @Override
    public String toString() {
        return "Result {" +
            "code=" + this.code +
            ", body=" + this.body +
            ", bodyAsList=" + this.bodyAsList +
            ", errorBody=" + this.errorBody +
            '}';
    }

}
