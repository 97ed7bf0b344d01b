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

    // Only the shared key and the optional content type are URL-encoded; the account, container
    // and blob name go in as given.
    String url = "mscs://" + args[1] + ".blob.core.windows.net/" + args[2] + "/" + args[3] + "?SharedKey=" + Utils.urlEncode(args[0]);

    if (args.length > 4) { url = url + "&contentType=" + Utils.urlEncode(args[4]); }

    return url;
  }
}
