// Stand-in for Cloth Config's ConfigEntryBuilder: factory of the field builders.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import net.minecraft.network.chat.Component;

/**
 * Only four builders; Cloth's also has string and enum fields.
 */
public interface ConfigEntryBuilder {
    BooleanToggleBuilder startBooleanToggle(Component name, boolean current);
    DoubleFieldBuilder startDoubleField(Component name, double current);
    IntFieldBuilder startIntField(Component name, int current);
    SubCategoryBuilder startSubCategory(Component name);
}
