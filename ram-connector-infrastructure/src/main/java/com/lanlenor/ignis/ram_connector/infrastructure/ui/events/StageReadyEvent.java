package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import javafx.stage.Stage;

import org.springframework.context.ApplicationEvent;

/**
 * Carries the primary JavaFX stage once the toolkit has started.
 */
public class StageReadyEvent extends ApplicationEvent {

    public StageReadyEvent(final Stage stage) {
        super(stage);
    }

    public Stage getStage() {
        return (Stage) getSource();
    }
}
