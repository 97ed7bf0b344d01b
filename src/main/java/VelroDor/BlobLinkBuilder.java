/*
 * Builds a blob storage link from the shared key, account, container and blob name, plus an
 * optional content type, passed in that order.
 */
package VelroDor;

/**
 * Function for generating shared key blob links.
 *
 */
public class BlobLinkBuilder extends BaseFunction implements LinkFunction {

  @Override
  public String buildLink(String qualifier, String[] args) throws ProviderException {

    // we must have at least shared key, account, container and blob name
    if (args.length < 4) {
      throw new ProviderException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
    }

    // The container and blob name are encoded as path segments, keeping the blob name's slashes;
    // the shared key and the optional content type as query values.
    String url = "mscs://" + args[1] + ".blob.core.windows.net/" + encodePath(args[2]) + "/" + encodePath(args[3]) + "?SharedKey=" + Utils.urlEncode(args[0]);

    if (args.length > 4) { url = url + "&contentType=" + Utils.urlEncode(args[4]); }

    return url;
  }

  private static String encodePath(String segment) {
    return Utils.urlEncode(segment).replace("+", "%20").replace("%2F", "/");
  }
}
