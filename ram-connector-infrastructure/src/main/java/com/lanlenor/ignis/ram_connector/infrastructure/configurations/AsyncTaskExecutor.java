/*
 * Builds the primary thread pool that is injected as Executor and used for @Async work, and also
 * hands it to Tomcat as its request-processing executor. Every task passes through
 * DelegateContextDecorator, so the logging context follows it onto the worker thread.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.util.concurrent.Executor;

import org.apache.coyote.http11.Http11NioProtocol;
import org.springframework.boot.web.embedded.tomcat.TomcatProtocolHandlerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;

@Configuration
@EnableAsync
public class AsyncTaskExecutor extends AsyncSupportConfigurer {

    @Bean
    @Primary
    public Executor taskExecutor() {
        ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
        int corePoolSize = getCorePoolSize();

        threadPoolTaskExecutor.setCorePoolSize(corePoolSize);
        threadPoolTaskExecutor.setMaxPoolSize(corePoolSize * 10);
        // Without a queue, tasks beyond the busy core threads get new threads up to the maximum.
        threadPoolTaskExecutor.setQueueCapacity(0);
        threadPoolTaskExecutor.setThreadNamePrefix("async-task-");
        threadPoolTaskExecutor.setTaskDecorator(new DelegateContextDecorator());
        threadPoolTaskExecutor.initialize();

        return threadPoolTaskExecutor;
    }

    private int getCorePoolSize() {
        int numOfAvailableProcessors = Runtime.getRuntime().availableProcessors();
        // The core size is the processor count minus five, but never below ten. With 8 processors
        // it is 10, and with 32 it is 27. The maximum is ten times that, 100 or 270.
        return Math.max(numOfAvailableProcessors - 5, 10);
    }

    @Bean
    public TomcatProtocolHandlerCustomizer<Http11NioProtocol> tomcatProtocolHandlerCustomizer() {
        // Calling taskExecutor() here goes through the configuration proxy, so Tomcat gets the
        // same singleton pool instead of a second one.
        return protocolHandler -> protocolHandler.setExecutor(this.taskExecutor());
    }


}
