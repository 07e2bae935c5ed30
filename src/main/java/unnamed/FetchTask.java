/*
 * Timer task run repeatedly by QuoteFetcher. Each run, while QuoteFetcher.enabled is 1, it fetches
 * the owner's URL, cuts out a '#'-delimited section and splits it on '^' into the shared results
 * array. It then asks the details screen to update and sets done to 1. Any exception is printed
 * and leaves done unchanged.
 */
package unnamed;

import java.util.TimerTask;

final class FetchTask extends TimerTask {

	private final QuoteFetcher owner;

	FetchTask(QuoteFetcher outer) {
		owner = outer;
	}

	// Fetches the response and splits its '^'-terminated fields into QuoteFetcher.results
	public final void run() {
		if (QuoteFetcher.enabled == 1) {
			try {

				// response is overwritten here and then consumed piece by piece below, so after a
				// run it holds only the text after the last '^'.
				owner.response = HttpClient.fetch(QuoteFetcher.getRequestUrl(owner),owner.requestParams);

				// Responses with these codes carry the fields before the first '#',
				// others between the first and the last '#'
				if((owner.response.indexOf("17208") != -1) || (owner.response.indexOf("7207") != -1))
				{
					int ctr = 0;
					int a = 0;
					String val = "";
					a = owner.response.indexOf('#');
					owner.response = owner.response.substring(0,a);
						while(owner.response.indexOf("^") != -1)
						{

							int q = owner.response.indexOf("^");
							val = owner.response.substring(0,q);
							owner.response = owner.response.substring(q+1,owner.response.length());
							QuoteFetcher.results[ctr] = val;
							ctr++;
						}
				 }
				 else
				 {
					 int ctr = 0;
					 int a = 0;
					 int b = 0;
					 String val = "";
					 a = owner.response.indexOf('#');
					 b = owner.response.lastIndexOf('#');
					 // For "x#a^b^#" this keeps "a^b^#", giving the fields a and b; the trailing
					 // '#' is left over and not stored.
					 owner.response = owner.response.substring(a+1,b+1);
					 while(owner.response.indexOf("^") != -1)
					 {

						 int q = owner.response.indexOf("^");
						 val = owner.response.substring(0,q);
						 owner.response = owner.response.substring(q+1,owner.response.length());

						 // Entries past ctr from earlier runs are not cleared.
						 QuoteFetcher.results[ctr] = val;

						 ctr++;
					 }
				 }
				AppConfig.detailsScreen.updateQuote();
				QuoteFetcher.done = 1;

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
