/*
 * Drives JwtAccessTokenValidator against overrides of the authorization endpoint on IGNIS, showing
 * that an accepted token is cached until its expiry and checked again after it.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.FailedRequestException;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;

import java.util.Date;

import okhttp3.mockwebserver.MockResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class JwtAccessTokenValidatorTest extends ConnectorTest {

    private static final String AUTHORIZATION = "POST /user/api/v1/authorization";

    @Autowired
    private JwtAccessTokenValidator validator;

    @AfterEach
    void defaultAnswers() {
        // The override map and the validator are shared with other tests, so both go back to their
        // defaults.
        IGNIS_ANSWERS.clear();
        validator.resetJwtIssuer();
    }

    @Test
    void aValidatedTokenIsCachedUntilItExpires() throws Exception {
        final Date expiry = new Date(System.currentTimeMillis() + 2000);
        final String header = "Bearer " + new PlainJWT(new JWTClaimsSet.Builder().subject("tester").expirationTime(expiry).build())
                .serialize();
        // An empty 200 accepts the token.
        IGNIS_ANSWERS.put(AUTHORIZATION, new MockResponse());
        assertThat(validator.validateToken(header).getJWTClaimsSet().getSubject()).isEqualTo("tester");

        // The endpoint now refuses, yet the same claims come back, because the second call is
        // served from the cache.
        IGNIS_ANSWERS.put(AUTHORIZATION, new MockResponse().setResponseCode(401));
        assertThat(validator.validateToken(header).getJWTClaimsSet().getSubject()).isEqualTo("tester");

        // For example, with expiry 2000 ms ahead this sleeps about 3100 ms and ends 1.1 s past
        // expiry; the validator then asks the endpoint again, gets 401 and throws.
        Thread.sleep(expiry.getTime() - System.currentTimeMillis() + 1100);
        assertThatThrownBy(() -> validator.validateToken(header)).isInstanceOf(FailedRequestException.class);
    }
}
