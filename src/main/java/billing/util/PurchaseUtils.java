package billing.util;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.ObfuscatedProfile;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;

import org.json.JSONException;

public class PurchaseUtils {

    /**
     * The float price and the raw micros come from the same getPriceAmountMicros value, so the two
     * always agree.
     */
    public static IapProductDetails toProductDetails(IapProduct product, SkuDetails skuDetails) {
        return new IapProductDetails.Builder(product)
            .setProductId(skuDetails.getSku())
            .setProductTitle(skuDetails.getTitle())
            .setProductDescription(skuDetails.getDescription())
            .setPrice(IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()))
            .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
            .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
            .setLocalizedPrice(skuDetails.getPrice())
            .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
            .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
            .build();
    }

    /**
     * IapProduct 의 ProuctType 를 구글의 PurchaseType 으로 변환합니다.
     *
     * @param productType 상품의 ProductType
     * @return 구글 결제 라이브러리에서 사용하는 상품 유형에 대한 문자열을 반환합니다.
     */
    public static String toPurchaseType(String productType) {
        // A null productType throws NullPointerException from the String switch. Any unlisted type
        // throws IllegalArgumentException, so callers get no fallback.
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";

            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "subs";

            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * 해당 구매가 보류 중인 구매 트랜잭션인지 확인합니다.
     *
     * @see Purchase#getPurchaseState()
     */
    public static boolean isPending(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }

    /**
     * 해당 구매가 프로모션 구매 트랜잭션인지 확인합니다.
     *
     * @see IapPurchase#getPurchaseType()
     */
    public static boolean isPromo(IapPurchase purchase) {
        // The comparison ignores case, so "promo" and "PROMO" also match. A null purchase type
        // yields false.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    /**
     * 해당 구매가 주문 ID 없이 구매 완료 상태인지 확인합니다.
     *
     * @see Purchase#getPurchaseState()
     * @see Purchase#getOrderId()
     */
    public static boolean isPurchasedWithoutOrderId(Purchase purchase) {
        // Pending or other non-purchased states yield false even when the order ID is empty.
        return TextUtil.isEmpty(purchase.getOrderId()) && isPurchased(purchase);
    }

    /**
     * 해당 구매가 구매 완료 상태인지 확인합니다.
     *
     * @see Purchase#getPurchaseState()
     */
    public static boolean isPurchased(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * 결제를 요청한 사용자의 통합 ID 를 반환합니다.
     *
     * @return 해당 구매 이력에 대한 사용자의 통합 ID 를 반환합니다.
     * @see Purchase#getAccountIdentifiers()
     * @see AccountIdentifiers#getObfuscatedProfileId()
     */
    public static String getProfileId(Purchase purchase) throws IapException {
        // Each missing or unparseable step raises its own IapException, which tells callers which
        // link in the chain failed.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            throw IapExceptions.newError("AccountIdentifiers is null");
        }

        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        if (obfuscatedProfileId == null) {
            throw IapExceptions.newError("ObfuscatedProfileId is null");
        }

        ObfuscatedProfile profile;
        try {
            profile = ObfuscatedProfile.parse(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        return profile.getUserId();
    }

    /**
     * 해당 구매 이력의 상품 ID 를 반환합니다.
     *
     * @return 구매 이력의 상품 아이디를 반환합니다.
     * @see Purchase#getProducts()
     */
    public static String getProductId(Purchase purchase) throws IapException {
        List<String> productIds = purchase.getProducts();
        // Exactly one product ID is required. Purchases that bundle several products are rejected
        // as a developer error.
        if (productIds.isEmpty()) {
            throw IapExceptions.newDeveloperError("The list of product IDs in the purchase object is empty.");
        }

        if (productIds.size() > 1) {
            throw IapExceptions.newDeveloperError("The purchase object must have only one product ID.");
        }

        return productIds.get(0);
    }

}
