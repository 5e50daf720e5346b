/*
 * Listens for the Spring event that carries the JavaFX stage and passes that stage to the view
 * handler, calling init before start. An IOException from either call is only logged and not
 * rethrown, so the listener returns normally even when the view never starts.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.StageReadyEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.ViewHandler;

import java.io.IOException;

import javafx.stage.Stage;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class StageInitializer implements ApplicationListener<StageReadyEvent> {

    private static final Logger logger = LoggerFactory.getLogger(StageInitializer.class);

    private final ViewHandler viewHandler;

    @Override
    public void onApplicationEvent(StageReadyEvent event) {
        try {
            Stage stage = event.getStage();
            viewHandler.init(stage);
            viewHandler.start();
        } catch (IOException exception) {
            logger.error("Failed to start stage.", exception);
        }
    }

}
