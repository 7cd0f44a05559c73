package com.drarador.selfinspect.backend;

import com.drarador.selfinspect.models.HTTPModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend, which can't be had here: a small working replacement that
 * serves the two endpoints the vehicle details screen calls, VehicleData and vehiclebyvin, from
 * the catalogue stubs/catalogue.csv. The one-time PIN belongs to sign-in and is not checked.
 */
public class BackendStub {
    private static final int TYPE = 0, YEAR = 1, MAKE = 2, MODEL = 3, MM_CODE = 4, DESCRIPTION = 5,
            TRADE_PRICE = 6, RETAIL_PRICE = 7, VIN = 8;

    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;

    /**
     * Starts serving on a free loopback port; the app's api setting is root().
     */
    public BackendStub() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(HTTPModel.URL_VEHICLE_DATA_EXTENSION, exchange -> answer(exchange, vehicleData(query(exchange))));
        server.createContext(HTTPModel.URL_VEHICLE_BY_VIN_EXTENSION, exchange -> answer(exchange, vehicleByVin(query(exchange))));
        server.start();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Makes, models or model types of the catalogue; the ids nest as "type|make|model".
     */
    private String vehicleData(Map<String, String> q) {
        Set<String> objects = new LinkedHashSet<>();
        for (String[] row : rows) {
            if (!row[TYPE].equals(q.get("vehicle_type")) || !row[YEAR].equals(q.get("year"))) {
                continue;
            }
            String makeId = row[TYPE] + "|" + row[MAKE];
            String modelId = makeId + "|" + row[MODEL];
            switch (String.valueOf(q.get("type"))) {
                case "make":
                    objects.add(object("id", makeId, "description", row[MAKE]));
                    break;
                case "model":
                    if (makeId.equals(q.get("make"))) {
                        objects.add(object("id", modelId, "description", row[MODEL]));
                    }
                    break;
                case "type":
                    if (makeId.equals(q.get("make")) && modelId.equals(q.get("model"))) {
                        objects.add(object("id", row[MM_CODE], "description", row[DESCRIPTION],
                                "trade_price", row[TRADE_PRICE], "retail_price", row[RETAIL_PRICE]));
                    }
                    break;
                default:
            }
        }
        return "[" + String.join(",", objects) + "]";
    }

    private String vehicleByVin(Map<String, String> q) {
        for (String[] row : rows) {
            if (!row[VIN].isEmpty() && row[VIN].equals(q.get("vin_no")) && row[YEAR].equals(q.get("year"))) {
                return "[" + object("make", row[MAKE], "model", row[MODEL], "mmcode", row[MM_CODE]) + "]";
            }
        }
        return "[]";
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
