package com.lanlenor.ignis.ram_connector.infrastructure.ui.util;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * The `CommandRunner` class provides methods to execute external commands and run them in a different working directory.
 * It abstracts the process of executing commands and allows customization of behavior upon successful execution.
 */
@Slf4j
@Component
@NoArgsConstructor
public class CommandRunner {

	/**
	 * Executes a command in a different working directory and invokes a provided callback on success.
	 *
	 * @param commands         The command and its arguments as an array of strings.
	 * @param workingDirectory The directory where the command should be executed.
	 * @param onSuccess        A consumer that is invoked with the result of the executed process upon success.
	 * @throws IOException If an I/O error occurs during the command execution.
	 */
	public void run(final String[] commands, final String workingDirectory, final Consumer<Process> onSuccess)
			throws IOException {
		Process process = this.run(commands, workingDirectory);
		// The callback runs as soon as the process has started, not after it exits, and the exit
		// code is not checked. If exec throws, the callback is never invoked.
		onSuccess.accept(process);
	}

	/**
	 * Executes a command in a different working directory.
	 *
	 * @param commands         The command and its arguments as an array of strings.
	 * @param workingDirectory The directory where the command should be executed.
	 * @return The result of the executed process.
	 * @throws IOException If an I/O error occurs during the command execution.
	 */
	public Process run(final String[] commands, String workingDirectory) throws IOException {
		log.debug("running command: '{}' in {}", String.join(" ", commands), workingDirectory);

		// Each array element is passed as one argument with no shell, so quoting, pipes and
		// variables are not interpreted. The null environment makes the child inherit this
		// process's environment. The process is returned without waiting, so callers must drain
		// its output or it may block on a full pipe.
		return Runtime.getRuntime()
					  .exec(commands, null, new File(workingDirectory));
	}
}
