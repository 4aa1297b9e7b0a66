package standin;

/**
 * Stand-in for the host's BI log server (com.dalrolio.twdsaw.gp.HttpUtils.BILogUrl): it takes a
 * form post of one loading-step log, which the server keeps with every request; a post without
 * a step is refused with 400.
 */
public class HostRoutes {
    public static void install(StandInServer server) {
        server.route("/bi-us.example/client/loading", request -> {
            boolean hasStep = ("&" + request.body).contains("&step=");
            return new StandInServer.Answer(hasStep ? 200 : 400, "text/plain", new byte[0]);
        });
    }
}
