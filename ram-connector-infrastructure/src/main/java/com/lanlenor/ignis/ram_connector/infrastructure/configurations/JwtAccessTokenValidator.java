package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpService;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class JwtAccessTokenValidator {
    private final IgnisHttpService ignisHttpService;

    /**
     * Results are cached per header, and a cache hit skips the remote check. The evict condition
     * runs before the cache lookup, so an expired token is dropped first and checked remotely
     * again.
     */
    @Cacheable(value = "jwtTokenCache")
    @CacheEvict(value = "jwtTokenCache", beforeInvocation = true,
            condition = "@jwtAccessTokenValidator.isExpired(T(com.nimbusds.jwt.JWTParser).parse(#authHeader.replace('Bearer ', '')))")
    public JWT validateToken(String authHeader) throws ParseException {
        // A rejected token throws FailedRequestException, so it is never cached.
        this.ignisHttpService.validateJwtToken(authHeader).orElseThrow();
        // Removes the Bearer prefix so only the raw token is parsed.
        return JWTParser.parse(authHeader.replace("Bearer ", ""));
    }

    /**
     * Drops every cached token, which forces remote validation on the next calls.
     */
    @CacheEvict(value = "jwtTokenCache", allEntries = true)
    public void resetJwtIssuer() {
        // the annotation clears the cache
    }

    public boolean isExpired(JWT jwt) throws ParseException {
        Instant currentDateTime = ZonedDateTime.now(ZoneOffset.UTC).toInstant();
        return jwt.getJWTClaimsSet().getExpirationTime().before(Date.from(currentDateTime));
    }

}
