/*
 * Downloads a URL with one blocking HTTP GET and returns either a user-facing failure message or
 * the file's lowercase hex SHA-1 and byte count. It rejects, in order: unparsable links, links
 * that are not http/https or have no host, non-200 answers, bodies not starting with "PK", and
 * bodies over MAX_BYTES. Every failure comes back as a Result rather than an exception.
 */
package pl.pribetec.txpack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;

/**
 * Downloads a candidate resource pack once and, in the same pass, checks it is a real
 * ZIP and computes its SHA-1 - exactly what the client needs to verify the file.
 *
 * <p>All methods block on network I/O: always call them off the main thread.</p>
 */
public final class PackValidator {

    /** Minecraft refuses resource packs larger than 250 MiB. */
    private static final long MAX_BYTES = 250L * 1024 * 1024;

    /** Outcome of a validation run; {@code error} is non-empty iff not ok. */
    public record Result(boolean ok, String sha1, long size, String error) {

        /**
         * Error is the empty string here, so error() is never null.
         */
        static Result success(final String sha1, final long size) {
            return new Result(true, sha1, size, "");
        }

        static Result failure(final String error) {
            // A failure carries an empty sha1 and size 0, so only ok() tells the two cases apart.
            return new Result(false, "", 0, error);
        }
    }

    /**
     * One client is shared by every check. NORMAL follows redirects except from https to http. The
     * 15-second limit covers only connecting; the request sets its own 5-minute timeout.
     */
    private final HttpClient client = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(15))
            .build();

    public Result check(final String url) {
        final URI uri;
        try {
            // Parsing only checks syntax: "example" parses as a relative URI with no scheme, and
            // the next check rejects it.
            uri = new URI(url);
        } catch (final URISyntaxException ex) {
            return Result.failure("That is not a valid URL.");
        }

        final String scheme = uri.getScheme();
        if (scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
                || uri.getHost() == null) {
            return Result.failure("The link must start with http:// or https://");
        }

        try {
            final HttpRequest request = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofMinutes(5))
                    .header("User-Agent", "TxPack/1.0")
                    .GET()
                    .build();
            final HttpResponse<InputStream> response = this.client.send(request,
                    HttpResponse.BodyHandlers.ofInputStream());

            // Try-with-resources closes the body on every return, including the status and magic
            // failures, so the stream is not left open.
            try (InputStream body = response.body()) {
                if (response.statusCode() != 200) {
                    return Result.failure("The server answered HTTP " + response.statusCode()
                            + " - is the link public?");
                }

                // The file must start with the ZIP magic "PK".
                final byte[] magic = body.readNBytes(4);
                // readNBytes returns fewer than 4 bytes only when the stream ends, so files
                // shorter than 4 bytes fail here. Only the first two bytes are compared.
                if (magic.length < 4 || magic[0] != 'P' || magic[1] != 'K') {
                    return Result.failure("The link does not point directly to a .zip file "
                            + "(it looks like a web page). Use a direct download link.");
                }

                final MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // The four magic bytes were already taken from the stream, so they must be hashed
                // first or the digest would skip the start of the file.
                digest.update(magic);
                long size = magic.length;
                final byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    size += read;
                    // The total is checked after each chunk, so an oversized file is abandoned as
                    // soon as it passes 262,144,000 bytes instead of being read to the end.
                    if (size > MAX_BYTES) {
                        return Result.failure("The file is larger than 250 MiB - Minecraft will not accept it.");
                    }
                    digest.update(buffer, 0, read);
                }
                // formatHex gives 40 lowercase hex characters, which is the length PackStore.load
                // requires for a slot to stay set.
                return Result.success(HexFormat.of().formatHex(digest.digest()), size);
            }
        } catch (final InterruptedException ex) {
            // The interrupt flag is restored so the thread running this task can still see it.
            Thread.currentThread().interrupt();
            return Result.failure("The check was interrupted.");
        } catch (final IOException ex) {
            return Result.failure("Could not download the file: " + ex.getMessage());
        } catch (final NoSuchAlgorithmException | IllegalArgumentException ex) {
            return Result.failure("Could not check the file: " + ex.getMessage());
        }
    }
}
