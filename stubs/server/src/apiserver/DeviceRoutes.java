// Part of the replacement API server (stubs/server): the toys (collection "device": advertised names and service
// UUIDs) and their commands (collection "deviceService": start and stop bytes and the characteristic to write).
package apiserver;

import com.google.gson.JsonObject;

import java.util.List;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/device", req -> Reply.page(Store.list("device"), req));
        ApiServer.on("GET", "/deviceService", DeviceRoutes::service);
    }

    /** The commands of one toy, by deviceId: 404 when it has none. */
    private static Object service(Request req) {
        List<JsonObject> found = PeopleRoutes.where("deviceService", "deviceId", req.need("deviceId"));
        if (found.isEmpty()) {
            throw new ApiError(404, "没有该设备的指令");
        }
        return found;
    }
}
