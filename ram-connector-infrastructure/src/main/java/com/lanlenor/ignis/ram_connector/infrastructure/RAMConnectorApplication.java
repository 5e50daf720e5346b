/*
 * Joins JavaFX and Spring. JavaFX first calls init, which starts the Spring context. It then calls
 * start on the FX thread, which passes the primary stage to Spring listeners as a StageReadyEvent.
 * At exit it calls stop, which announces shutdown with RAMConnectorClosed. The context field is
 * set in init and read by the later callbacks, so that order is required.
 */
package com.lanlenor.ignis.ram_connector.infrastructure;

import com.lanlenor.ignis.ram_connector.infrastructure.services.exit.RAMConnectorClosed;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.StageReadyEvent;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * JavaFX application launched by {@link IgnisRAMConnectorApplication}. It starts the Spring
 * context and hands the primary stage over to it.
 */

@Slf4j
@OpenAPIDefinition(
  info = @Info(
    title = "RAM-Connector - API",
    description = "The RAM Connector Component provides an API which"
      + " is responsible for creating a connection between the RAM Web App"
      + " and the Protector Software installed on the same machine.",
    version = "1.0"
  )
)
public class RAMConnectorApplication extends Application {

  private ConfigurableApplicationContext applicationContext;

  @Override
  public void init() {
    // Registers the JavaFX launch parameters as the bean simulationParameters, so Spring beans can
    // read the raw arguments.
    ApplicationContextInitializer<GenericApplicationContext> initializer = context ->
      context.registerBean("simulationParameters", Application.Parameters.class, this::getParameters);

    this.applicationContext = new SpringApplicationBuilder()
      .sources(IgnisRAMConnectorApplication.class)
      .initializers(initializer)
      .run(getParameters().getRaw().toArray(new String[0]));
  }

  @Override
  public void start(final Stage stage) {
    this.applicationContext.publishEvent(new StageReadyEvent(stage));
  }

  @Override
  public void stop() {
    log.info("Ram Connector is exiting.");
    this.applicationContext.publishEvent(new RAMConnectorClosed());
    // Runs after the closed event is published, so listeners receive the event before the FX
    // platform stops.
    Platform.exit();
  }

}
