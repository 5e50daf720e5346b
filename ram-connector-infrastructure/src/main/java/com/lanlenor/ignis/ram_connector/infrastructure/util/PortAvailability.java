package com.lanlenor.ignis.ram_connector.infrastructure.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PortAvailability {

    // A port counts as available only if both a TCP and a UDP socket can be bound to it
    public static boolean available(int port) {
        // The UDP bind is attempted while the TCP socket still holds the port. A failure of either
        // bind maps to false, and both sockets are closed afterwards.
        try (var serverSocket = new ServerSocket(port)) {
            serverSocket.setReuseAddress(true);
            try (var datagramSocket = new DatagramSocket(port)) {
                datagramSocket.setReuseAddress(true);
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }
}
