/*
 * Builds and draws one search list mixing favorites, own products, combined products and search
 * result items. The setters only store their sources; notifyDataSetChanged runs filterItems to
 * rebuild filteredItems and then notifies the list, so changes show only after that call. getCount
 * and getItem read filteredItems rather than the ArrayAdapter's own storage. getView picks title,
 * description and icon from the class of each item.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.OwnProductUnit;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.SearchResultItem;
import nl.almelin.eetmeter.dataobjects.SearchResultItemType;

public class SearchResultsAdapter extends ArrayAdapter {
	private String searchString;
	private List<Favorite> favorites;
	private List<OwnProduct> ownProducts;
	private List<CombinedProduct> combinedProducts;
	private List<SearchResultItem> searchResultItems;
	/**
	 * Mixed list of Favorite, OwnProduct, CombinedProduct and SearchResultItem objects; null until
	 * notifyDataSetChanged first runs.
	 */
	private List filteredItems;
	/**
	 * When true, filterItems skips favorites, own products and combined products and lists only
	 * searchResultItems.
	 */
	private Boolean useRecipes = false;
	
	public SearchResultsAdapter(Activity context) {
        super(context, R.layout.listselector_search_item);
    }

	public void setSearchString(String searchString) {
		if (searchString == null) {
			this.searchString = null;
		} else {
            // Lower-cased with Locale.US, the same locale filterItems uses on names, so matching
            // with contains is case-insensitive.
            this.searchString = searchString.toLowerCase(Locale.US);
        }
	}

	public void setFavorites(List<Favorite> favorites) {
		this.favorites = favorites;
	}
	
	public void setOwnProducts(List<OwnProduct> ownProducts) {
		this.ownProducts = ownProducts;
	}
	
	public void setCombinedProducts(List<CombinedProduct> combinedProducts) {
		this.combinedProducts = combinedProducts;
	}
	
	public void setSearchResultItems(List<SearchResultItem> searchResultItems) {
		this.searchResultItems = searchResultItems;
	}

	public Boolean getUseRecipes() {
		return useRecipes;
	}

	public void setUseRecipes(Boolean useRecipes) {
		this.useRecipes = useRecipes;
	}

	/**
	 * Rebuilds filteredItems in a fixed order: matching favorites, then own products, then
	 * combined products, then search result items. The else branch is taken when a search string
	 * is set or useRecipes is true; name matching happens only when useRecipes is false, which
	 * there implies searchString is non-null.
	 */
	private void filterItems() {
        // An empty list counts the same as null, so favorites that point at a recipe are then left
        // out.
        boolean haveCombinedProducts = combinedProducts != null && combinedProducts.size() > 0;
        filteredItems = new ArrayList();

		// With no search string and no recipe mode, only favorites are listed and
		// searchResultItems is ignored.
		if (searchString == null && ! useRecipes) {
			// just add favorites (without recipes if there are none)
			if (favorites != null) {
				if (haveCombinedProducts) {
					// add all favorites
					filteredItems.addAll(favorites);
				} else {
					// add only favorites without recipes
					for (Favorite favorite : favorites) {
						if (favorite.combinedProductID == null) {
							filteredItems.add(favorite);
						}
					}
				}
			}
		} else {
            // Ids of favorites, used below to hide own products, combined products and brand
            // results already covered by a favorite.
            Set ownProductUnitIds = new HashSet();
            Set combinedProductIds = new HashSet();
            Set brandProductIds = new HashSet();

            if (!useRecipes) {
                // set filteredItems and collect some information
                if (favorites != null) {
                    // Each favorite records at most one id, in the order own product unit,
                    // combined product, brand product; ids are recorded even when the favorite's
                    // name does not match the search term.
                    for (Favorite favorite : favorites) {
                        // collect data
                        if (favorite.ownProductUnitID != null) {
                            // store this ownproductUnitID
                            ownProductUnitIds.add(favorite.ownProductUnitID);
                        } else if (favorite.combinedProductID != null && haveCombinedProducts) {
                            // store this combinedProductID
                            combinedProductIds.add(favorite.combinedProductID);
                        } else if (favorite.brandProductID != null) {
                            // store this brandProductID
                            brandProductIds.add(favorite.brandProductID);
                        }
                        // favorite can be added if it contains the search term and: it's not a combined product, or we have combined products
                        if (favorite.productName != null && favorite.productName.toLowerCase(Locale.US).contains(searchString) && (haveCombinedProducts || favorite.combinedProductID == null)) {
                            // add favorite
                            filteredItems.add(favorite);
                        }
                    }
                }

                // get own products
                if (ownProducts != null) {
                    for (OwnProduct ownProduct : ownProducts) {
                        // only add when no favorite of this unit is found
                        String productName = ownProduct.getProductName();
                        // Own products without a name are never listed.
                        if (productName == null) continue;
                        boolean isFavoriteAdded = false;
                        // One favorite unit hides the whole own product: a product with units A
                        // and B where B is a favorite is left out.
                        for (OwnProductUnit unit : ownProduct.getOwnProductUnitList()) {
                            if (ownProductUnitIds.contains(unit.getProductUnitID())) {
                                // favorite of this unit is added, so skip
                                isFavoriteAdded = true;
                                break;
                            }
                        }
                        if (! isFavoriteAdded) {
                            // check if name contains our search term
                            if (productName.toLowerCase(Locale.US).contains(searchString)) {
                                // add ownProduct
                                filteredItems.add(ownProduct);
                            }
                        }
                    }
                }

                // add combined products
                if (combinedProducts != null) {
                    for (CombinedProduct combinedProduct : combinedProducts) {
                        // A combined product is skipped when its entity id equals a favorite's
                        // combinedProductID.
                        boolean isFavoriteAdded = combinedProductIds.contains(combinedProduct.getEntityId());
                        if (!isFavoriteAdded) {
                            String name = combinedProduct.getName();
                            if (name != null && name.toLowerCase(Locale.US).contains(searchString)) {
                                // add combinedProduct
                                filteredItems.add(combinedProduct);
                            }
                        }
                    }
                }
            }

			// add other search results
			if (searchResultItems != null) {
				List itemsToAdd = new ArrayList();
				for (SearchResultItem item : searchResultItems) {
					// Only brand products are matched against favorites; base products and
					// synonyms stay in the list even when a favorite covers them.
					boolean isFavoriteAdded = (item.type == SearchResultItemType.SearchResultItemTypeBrandProduct && brandProductIds.contains(item.entityId));
					if (!isFavoriteAdded) {
						// add item
						itemsToAdd.add(item);
					}
				}
				filteredItems.addAll(itemsToAdd);
			}
		}
	}

    @Override
    public void notifyDataSetChanged() {
        // Filtering must run before the superclass notifies, so the list reads the new count and
        // items.
        filterItems();

        super.notifyDataSetChanged();
    }

    @Override
	public int getCount() {
		// Zero rows until the first notifyDataSetChanged.
		return (filteredItems == null ? 0 : filteredItems.size());
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// A new row is inflated only when no recycled row is given; the holder below is then
			// attached once.
			row = inflater.inflate(R.layout.listselector_search_item, null);
		}

		// The holder kept in the row's tag saves repeated findViewById calls on recycled rows.
		SearchResultViewHolder holder = (SearchResultViewHolder) row.getTag();
		if (holder == null) {
			// create holder
			holder = new SearchResultViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.listselector_item_title);
			holder.descriptionView = (TextView) row.findViewById(R.id.listselector_item_description);
			holder.iconView = (ImageView) row.findViewById(R.id.listselector_item_image);
			row.setTag(holder);
		}


		// reset display values
		holder.iconView.setVisibility(View.GONE);
        // Recycled rows keep their old state, so without hiding both views a combined product that
        // is not custom would still show the icon of the item drawn there before.
        holder.descriptionView.setVisibility(View.GONE);

		// get relevant data
		Object data = getItem(position);
		if (data instanceof Favorite) {
			// display favorite data
			holder.titleView.setText(((Favorite) data).productName);
			// show either "Eigen gerecht", "Eigen product" or brandname
			String description;
			// Same priority as when favorite ids are collected: own product unit, then recipe,
			// then brand.
			if (((Favorite) data).ownProductUnitID != null) {
				// own product
				description = "Eigen product";
			} else if (((Favorite) data).combinedProductID != null) {
				// recipe
				description = "Eigen gerecht";
			} else {
				// brand product
				description = ((Favorite) data).brandName;
			}
			// A brand favorite with an empty brand name shows no description line.
			if (! TextUtils.isEmpty(description)) {
                holder.descriptionView.setText(description);
                holder.descriptionView.setVisibility(View.VISIBLE);
            }
			holder.iconView.setImageResource(R.drawable.ic_heart_mini);
			holder.iconView.setVisibility(View.VISIBLE);
		} else if (data instanceof SearchResultItem) {
			holder.titleView.setText(((SearchResultItem) data).productName);
            SearchResultItem item = (SearchResultItem) data;
            String description = item.brandName;
            SearchResultItemType type = item.type;
            // Base products and synonyms without a brand name get the general label instead of an
            // empty description.
            if (TextUtils.isEmpty(description) && (type == SearchResultItemType.SearchResultItemTypeBaseProduct || type == SearchResultItemType.SearchResultItemTypeSynonym)) {
                description = holder.descriptionView.getResources().getString(R.string.general);
            }
            if (! TextUtils.isEmpty(description)) {
				holder.descriptionView.setText(description);
                holder.descriptionView.setVisibility(View.VISIBLE);
			}
		} else if (data instanceof OwnProduct) {
			holder.titleView.setText(((OwnProduct) data).getProductName());
			holder.descriptionView.setText("Eigen product");
            holder.descriptionView.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(R.drawable.red_square_dot);
			holder.iconView.setVisibility(View.VISIBLE);
		} else if (data instanceof CombinedProduct) {
			holder.titleView.setText(((CombinedProduct) data).getName());
			holder.descriptionView.setText("Eigen gerecht");
            holder.descriptionView.setVisibility(View.VISIBLE);
			// Only custom combined products get the dot icon; others keep it hidden from the reset
			// above.
			if (((CombinedProduct) data).isCustom()) {
				holder.iconView.setImageResource(R.drawable.red_square_dot);
				holder.iconView.setVisibility(View.VISIBLE);
			}
		}
		
		return row;
	}
	
	/**
	 * Views of one row, found once and stored in the row's tag.
	 */
	class SearchResultViewHolder {
		TextView titleView;
		TextView descriptionView;
		ImageView iconView;
	}
	
}
