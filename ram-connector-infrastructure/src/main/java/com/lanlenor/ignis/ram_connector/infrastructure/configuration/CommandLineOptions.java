/*
 * Defines a single --logging option that takes one value, and parses program arguments against it
 * for AppInitializer.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configuration;

import java.util.Optional;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CommandLineOptions {

    public static final String LOGGING_LEVEL_ARG = "logging";
    private final Options options = new Options()
            .addOption(getLogLevelOption());

    public Optional<CommandLine> getCommandLine(String[] args) {
        final var commandLineParser = new DefaultParser();
        try {
            // stopAtNonOption is true, so an unknown token ends option parsing and is kept as a
            // leftover argument instead of raising an error.
            final var parseResult = commandLineParser.parse(this.options, args, true);
            // An empty Optional means no recognised option was found, for example with args {} or
            // {"foo"}; a parse error such as --logging with no value also gives empty.
            return (parseResult.getOptions().length != 0) ? Optional.of(parseResult) : Optional.empty();
        } catch (final ParseException e) {
            return Optional.empty();
        }
    }
    private Option getLogLevelOption() {
        return Option.builder()
                       .desc("Set the log level (optional),\n<arg> = info/debug/error/warn/trace (e.g. --logging debug)")
                       .longOpt(LOGGING_LEVEL_ARG)
                       .hasArg()
                       .get();
    }

}
