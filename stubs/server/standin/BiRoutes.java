package standin;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the BI SDK's servers (com.bi.demo). The collector takes a form post whose field
 * paramsList is a JSON array of records (each the JSON text of one event), keeps each record of
 * a batch it accepts in {@link #events} and answers {@link #collectorStatus}. The switch answers
 * the lists held in {@link #switches}: ELEX_ACTION_BLACKLIST and ELEX_ACTION_WHITELIST ("a|b"),
 * ELEX_BI_UID_LOG ("uid|uid") and ELEX_BI_APP_LOG (true/false); an absent key is not sent.
 */
public class BiRoutes {
    private static final String[] COLLECTORS = {"/collector-us.example/client/loading", "/collect.example/client/loading"};
    private static final String[] SWITCHES = {"/switch.example/", "/switch-us.example/", "/switch-cn.example/"};

    /** The status the collector answers with; below 400 it accepts the batch. */
    public static volatile int collectorStatus = 200;
    public static final Map<String, Object> switches = new ConcurrentHashMap<>();
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void install(StandInServer server) {
        for (String path : COLLECTORS) {
            server.route(path, request -> {
                int status = collectorStatus;
                String paramsList = formField(request.body, "paramsList");
                if (paramsList == null) {
                    status = 400;
                } else if (status < 400) {
                    Collections.addAll(events, new Gson().fromJson(paramsList, String[].class));
                }
                return new StandInServer.Answer(status, "text/plain", new byte[0]);
            });
        }
        for (String path : SWITCHES) {
            server.route(path, request -> StandInServer.Answer.json(new Gson().toJson(switches)));
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
