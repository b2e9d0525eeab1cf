package unnamed;

import cn.fenvatec.app.result.SearchMedicinesResult;

/**
 * Taps on a medicine row of the medicine search: the row itself, or its add button.
 */
public interface MedicinesItemListener {
    /**
     * Both methods receive the medicine of the tapped row.
     */
    void onAddMedicine(SearchMedicinesResult.Medicines medicines);

    void onItemClick(SearchMedicinesResult.Medicines medicines);
}
