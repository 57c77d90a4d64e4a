package unnamed;

import java.util.ArrayList;

/** Stand-in for Google Play Billing's product details query: the products (BillingTask) to ask for. */
public final class ProductQueryParams
{
	public ArrayList productList;

	public ProductQueryParams()
	{
	}

	public ProductQueryParams( ProductQueryParams builder )
	{
		productList = builder.productList;
	}

	/** An empty list leaves productList unset. */
	public void setProductList( ArrayList list )
	{
		productList = list == null || list.isEmpty() ? null : new ArrayList( list );
	}
}
