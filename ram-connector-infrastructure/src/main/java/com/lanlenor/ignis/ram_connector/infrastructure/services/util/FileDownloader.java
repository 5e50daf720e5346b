/*
 * Downloads a URL's content into a local file. It routes through an HTTP proxy when the Ignis
 * client reports a proxy address, and otherwise opens the URL directly. Parent directories are
 * created first, and the bytes are copied through NIO channels.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class FileDownloader {
    private final IgnisHttpClient ignisHttpClient;

    public void downloadFile(final String urlStr, final String filepath) throws IOException {
        final File file = new File(filepath);
        // The result of mkdirs is ignored. If the directory still does not exist, the
        // FileOutputStream below fails with an IOException.
        file.getParentFile().mkdirs();
        // Both resources close when the copy ends or fails. Opening the FileOutputStream creates
        // the file or truncates an existing one.
        try (ReadableByteChannel channel = Channels.newChannel(getInputStream(urlStr)); final FileOutputStream outputStream = new FileOutputStream(file)) {
            // Writing starts at position 0. A count of Long.MAX_VALUE sets no practical limit, so
            // the copy runs until the source stream ends.
            outputStream.getChannel().transferFrom(channel, 0, Long.MAX_VALUE);
        }
    }

    private InputStream getInputStream(final String urlStr) throws IOException {
        final URL url = URI.create(urlStr).toURL();
        // The reported address is wrapped as an HTTP-type Proxy; an empty result means a direct
        // connection.
        final Optional<Proxy> proxy = ignisHttpClient.getProxyAddress().map(address -> new Proxy(Proxy.Type.HTTP, address));

        if (proxy.isPresent()) {
            return url.openConnection(proxy.get()).getInputStream();
        }
        // Without a proxy, openStream uses the JVM's default proxy selection.
        return url.openStream();
    }

}
