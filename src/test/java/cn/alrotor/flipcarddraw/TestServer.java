/*
 * Runs AppServer, started with port 0, over two fresh temporary folders. The data folder is seeded
 * with copies of config.json and the download APK; the received folder is where the server stores
 * what clients send. Tests get the address from url, edit the served config with versionCode,
 * collect stored texts with receivedText, and stop the server with close.
 */
package cn.alrotor.flipcarddraw;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import server.AppServer;

/**
 * The server stand-in (stubs/server) started on a free port of this machine, with the shipped data
 * copied to a temporary folder so that a test can change the config.
 */
public final class TestServer implements AutoCloseable {

    public final Path data;
    public final Path received;
    private final AppServer server;

    public TestServer() throws IOException {
        data = Files.createTempDirectory("server-data");
        received = Files.createTempDirectory("server-received");
        Files.createDirectories(data.resolve("download"));
        // The source paths are relative, so stubs/server must be reachable from the working
        // directory the tests run in.
        Files.copy(Paths.get("stubs/server/config.json"), data.resolve("config.json"));
        Files.copy(Paths.get("stubs/server/download/flipcarddraw.apk"), data.resolve("download/flipcarddraw.apk"));
        server = new AppServer(0, data, received);
    }

    public String url() {
        return "http://127.0.0.1:" + server.port();
    }

    public void versionCode(int code) throws IOException {
        Path config = data.resolve("config.json");
        String json = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Rewrites only the first "newVersionCode": N that has exactly one space after the colon,
        // so versionCode(120) turns "newVersionCode": 7 into "newVersionCode": 120; a config
        // without that form stays unchanged.
        Files.write(config, json.replaceFirst("\"newVersionCode\": \\d+", "\"newVersionCode\": " + code).getBytes(StandardCharsets.UTF_8));
    }

    /** The text files the server received whose names start with {@code kind}. */
    public String receivedText(String kind) throws IOException {
        try (Stream<Path> files = Files.list(received)) {
            // Sorting by path gives a stable order; no matching file gives an empty string, and
            // several files are joined with a --- line.
            return files.filter(f -> f.getFileName().toString().startsWith(kind) && f.toString().endsWith(".txt"))
                    .sorted()
                    .map(f -> {
                        try {
                            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                        } catch (IOException e) {
                            // The lambda cannot throw IOException, so the error is wrapped in an
                            // unchecked exception.
                            throw new IllegalStateException(e);
                        }
                    })
                    .collect(Collectors.joining("\n---\n"));
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
