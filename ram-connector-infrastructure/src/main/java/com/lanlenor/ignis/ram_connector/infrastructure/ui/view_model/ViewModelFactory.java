/*
 * Spring component that receives the main and migration view models through its constructor and
 * exposes each by getter.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class ViewModelFactory {

    @Getter
    private final MainViewModel mainViewModel;
    @Getter
    private final MigrationViewModel migrationViewModel;

}
