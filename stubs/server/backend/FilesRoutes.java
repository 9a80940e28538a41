package backend;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Photo files (E62): /files/photos/KEY_SLOT_SIZE[_revN].jpg answers the stored image of that slot of photo bucket
 * KEY (table "photos", files under the data folder's files/) for any size token.
 */
public final class FilesRoutes implements Area {

    @Override
    public void register(BackendServer server, Router r) {
        r.site("/files/photos/{file}", this::photo);
    }

    private void photo(Req req) throws Exception {
        String[] parts = req.pathVar("file").replaceAll("\\.[^.]*$", "").split("_");
        Store.Photos p = parts.length < 2 ? null : req.server.store().photos().get(parts[0]);
        String name = p == null ? null : p.slots.get(parts[1]);
        Path file = name == null ? null : req.server.store().files().resolve(name).normalize();
        if (file == null || !file.startsWith(req.server.store().files()) || !Files.isRegularFile(file)) {
            throw new HttpError(404, "no such photo");
        }
        req.send(200, "image/jpeg", Files.readAllBytes(file));
    }
}
