/*
 * Sets up a separate Spring Security filter chain that lets every request under /api/v1/exit/
 * through without authentication. The chain is stateless and keeps the security context only as a
 * request attribute. It turns off CSRF, basic auth, form login and logout. It allows cross-origin
 * POST only from the exact loopback origin without a port. It also adds a same-origin content
 * security policy and a no-referrer header.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.context.RequestAttributeSecurityContextRepository;
import org.springframework.security.web.header.writers.ReferrerPolicyHeaderWriter;
import org.springframework.web.cors.CorsConfiguration;

@Configuration
@RequiredArgsConstructor
public class ExitAuthorizationConfiguration {

    @Bean
    @Order(3)
    public SecurityFilterChain exitRouteAuthorizationFilterChain(final HttpSecurity http) throws Exception {
        return addPermitAllAuthorization(http)
                       .build();
    }

    private HttpSecurity addPermitAllAuthorization(final HttpSecurity http) throws Exception {
        // The CORS source ignores the request and builds a fresh configuration on every call.
        return http.cors(customizer -> customizer.configurationSource(request -> corsConfigurationFromLocalHost()))
                       .csrf(AbstractHttpConfigurer::disable)
                       .httpBasic(AbstractHttpConfigurer::disable)
                       .formLogin(AbstractHttpConfigurer::disable)
                       .logout(AbstractHttpConfigurer::disable)
                       .securityContext(securityContext -> securityContext.securityContextRepository(new RequestAttributeSecurityContextRepository()))
                       .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                       .securityMatcher("/api/v1/exit/**")
                       .authorizeHttpRequests(authorizationManager -> authorizationManager.anyRequest().permitAll())
                       .headers(headers -> headers
                                                   .contentSecurityPolicy(csp -> csp.policyDirectives("default-src 'self'; frame-ancestors 'self'"))
                                                   .referrerPolicy(referrer -> referrer.policy(ReferrerPolicyHeaderWriter.ReferrerPolicy.NO_REFERRER)));
    }

    private CorsConfiguration corsConfigurationFromLocalHost() {
        CorsConfiguration corsConfiguration = new CorsConfiguration();
        // Origin matching is exact, so the same loopback host with an explicit port is not
        // allowed.
        corsConfiguration.setAllowedOrigins(List.of("http://127.0.0.1"));
        // Only POST passes the CORS check; with no allowed headers set, a preflight that asks for
        // custom headers is refused.
        corsConfiguration.setAllowedMethods(List.of(HttpMethod.POST.name()));
        return corsConfiguration;
    }
}
