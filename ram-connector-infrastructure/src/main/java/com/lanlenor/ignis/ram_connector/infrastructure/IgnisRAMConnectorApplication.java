/*
 * Starts the connector: main exports the configuration directory as the CONFIG_PATH system
 * property, adds a protector path argument when one is found, and launches the JavaFX application,
 * whose init builds the Spring context from this class. Spring then calls run once the context has
 * started, and run hands the same arguments to AppInitializer.
 */
package com.lanlenor.ignis.ram_connector.infrastructure;

import com.lanlenor.ignis.ram_connector.infrastructure.configuration.AppInitializer;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;
import com.lanlenor.ignis.ram_connector.infrastructure.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.application.Application;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizationAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableScheduling;

@Slf4j
@EnableCaching
@EnableScheduling
@SpringBootApplication(exclude = TransactionManagerCustomizationAutoConfiguration.class)
public class IgnisRAMConnectorApplication implements CommandLineRunner {

  private AppInitializer appInitializer;

  public static void main(String[] args) {
    System.setProperty("CONFIG_PATH", PropertiesUtil.getConfigurationDir());

    ArrayList<String> argList = new ArrayList<>(Arrays.asList(args));
    // When a path is found, it is passed as --protector_path=<path>, which Spring reads as a
    // command-line property; otherwise the arguments are left as they were.
    RegistryUtils.getProtectorSoftwarePath()
      .ifPresent(path -> argList.add("--protector_path=" + path));

    Application.launch(RAMConnectorApplication.class, argList.toArray(String[]::new));
  }

  @Override
  public void run(final String... args) {
    appInitializer.init(args);
  }

  @Autowired
  public void setAppInitializer(final AppInitializer appInitializer) {
    this.appInitializer = appInitializer;
  }

}
