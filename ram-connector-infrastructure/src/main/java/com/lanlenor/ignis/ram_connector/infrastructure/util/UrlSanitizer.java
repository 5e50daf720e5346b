/*
 * Rewrites URLs to use HTTPS; null passes through as null.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.util;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UrlSanitizer {

    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";

    public static String sanitizeProtocol(final String url) {
        return Optional.ofNullable(url)
            .map(ignored -> url.replace(HTTP_PROTOCOL, HTTPS_PROTOCOL))
            .orElse(null);
    }
}
