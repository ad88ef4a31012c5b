/*
 * The shared base of products, holding a name and nutrient values as nullable Doubles, so that an
 * absent value stays distinct from zero. Product adds units and variants on top of these fields.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * ProductBase
 *
 */
public class ProductBase extends Entity {

    public String productName;


    /**
     * Nutritional values
     *
     */
    public Double energie;

    public Double eiwit;

    public Double vet;

    public Double koolhydraten;

    public Double vezels;

    public Double suikers;

    public Double alcohol;

    public Double water;

    public Double zout;

    public Double natrium;

    public Double kalium;

    public Double fosfor;

    public Double calcium;

    public Double magnesium;

    public Double jodium;

    public Double ijzer;

    public Double zink;

    public Double selenium;

    public Double nicotinezuur;

    public Double foliumzuur;

    public Double vitamineA;

    public Double vitamineB1;

    public Double vitamineB2;

    public Double vitamineB6;

    public Double vitamineB12;

    public Double vitamineC;

    public Double vitamineD;

    public Double vitamineE;

    public Double verzadigdVet;

    /**
     * Product.getConsumptionInputTipType returns this value unchanged.
     */
    public ConsumptionInputTipType consumptionInputTipType;
}
