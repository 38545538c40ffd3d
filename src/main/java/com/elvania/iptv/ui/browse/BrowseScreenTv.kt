/*
 * TV layout for D-pad navigation: a section sidebar, an optional category column and a content
 * pane. The pane shows an open episode, movie or series detail first, otherwise the section's own
 * content. Focus is coordinated through shared remembered state: navLevel tracks which column
 * holds focus (0 sections, 1 categories, 2 content), and several FocusRequesters let Back and the
 * grids' left edge send focus to the selected category or section. returnToGrid brings focus back
 * to the last grid cell after a detail closes. Back unwinds through the detail, the sports league,
 * content to categories, categories to sections, and then exit.
 */
package com.elvania.iptv.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.EpisodeUi
import com.elvania.iptv.data.model.ProgressEntry
import com.elvania.iptv.data.model.SeasonUi
import com.elvania.iptv.ui.theme.BgDark
import com.elvania.iptv.ui.theme.BgSurface
import com.elvania.iptv.ui.theme.PrimaryBlue
import com.elvania.iptv.ui.theme.TextPrimary
import com.elvania.iptv.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Shared by the home grid, MovieSeriesGrid and its GridKeyHandler, so all three agree on the row
 * width.
 */
internal const val GRID_COLUMNS = 5

/**
 * Pantalla de TV: sidebar de secciones y de las categorías de la sección elegida, con el contenido
 * al lado. navLevel: 0 secciones, 1 categorías, 2 contenido (la guía oculta el sidebar).
 */
@Composable
fun BrowseScreenTv(viewModel: BrowseViewModel, onExit: () -> Unit) {
    // selectedSectionIndex must be a valid index into sections, because everything below keys off
    // this section.
    val section = viewModel.sections[viewModel.selectedSectionIndex]
    // Plain remember, so navLevel resets to 0 whenever this screen leaves composition, for example
    // while the full-screen player is shown.
    val navLevel = remember { mutableStateOf(0) }
    val liveGridHasFocus = remember { mutableStateOf(false) }
    val focusedLiveIndex = remember { mutableStateOf(0) }
    val focusedLiveEventName = remember { mutableStateOf<String?>(null) }
    val contentHasFocus = remember { mutableStateOf(false) }
    val sectionFocusRequester = remember { FocusRequester() }
    val selectedCategoryFocusRequester = remember { FocusRequester() }
    val firstCategoryFocusRequester = remember { FocusRequester() }
    val firstItemFocusRequester = remember { FocusRequester() }
    val emptyStateFocusRequester = remember { FocusRequester() }
    val homeCarouselFocusRequester = remember { FocusRequester() }
    // Focus goes back to the grid's focused cell when a detail closes.
    val returnToGrid = remember { mutableStateOf(false) }
    // The guide hides the sidebar while navLevel is 2, giving its content the full width.
    val sidebarVisible = !(section.key == "guide" && navLevel.value == 2)
    // Home and sports never show categories; other sections show them once the list is non-empty.
    val showCategories = section.key != "home" && section.key != "sports" && viewModel.categories.isNotEmpty()
    // Targets the selected category's row, or the first row when nothing is selected. If
    // categories are hidden, or requestFocus throws because that row is not composed, focus falls
    // back to the selected section row.
    val focusCategories = {
        val target = if (viewModel.selectedCategoryId != null) selectedCategoryFocusRequester else firstCategoryFocusRequester
        if (!showCategories || runCatching { target.requestFocus() }.isFailure) runCatching { sectionFocusRequester.requestFocus() }
    }

    // Every Back press is consumed here, so the app exits only through onExit.
    BackHandler {
        when {
            // When closeDetail reports true, the grid restores focus to its last focused cell the
            // next time it composes.
            viewModel.closeDetail() -> returnToGrid.value = true
            section.key == "sports" && viewModel.sportsLeagueId != null -> viewModel.closeSportsLeague()
            // contentHasFocus also catches content that never set navLevel to 2, so Back from any
            // focused content goes to the categories.
            navLevel.value == 2 || contentHasFocus.value -> {
                navLevel.value = 1
                focusCategories()
            }
            // navLevel stays 1 here; the sidebar's onFocusChanged sets it to 0 once the section
            // row takes focus.
            navLevel.value == 1 -> runCatching { sectionFocusRequester.requestFocus() }
            else -> onExit()
        }
    }

    Row(Modifier.fillMaxSize().background(BgDark)) {
        if (sidebarVisible) {
            Column(
                Modifier
                    .width(180.dp)
                    .fillMaxHeight()
                    .background(BgSurface)
                    .padding(10.dp)
                    .onFocusChanged { if (it.hasFocus) navLevel.value = 0 }
                    .then(
                        if (section.key == "home") {
                            // Only on home, which has no categories: key events in the sidebar go
                            // through RightKeyFocusHandler, which receives the carousel's
                            // requester.
                            Modifier.onKeyEvent(RightKeyFocusHandler(viewModel, this, homeCarouselFocusRequester))
                        } else Modifier,
                    ),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    "Elvania TV",
                    modifier = Modifier.padding(8.dp),
                    color = PrimaryBlue,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Only the selected row gets sectionFocusRequester and autoFocus(true), so
                // changing section pulls focus onto the newly selected row.
                viewModel.sections.forEachIndexed { index, s ->
                    val selected = index == viewModel.selectedSectionIndex
                    SideItem(
                        label = s.title,
                        isActive = selected,
                        // Focus leaves the sidebar only when the categories or the content take it.
                        onClick = { if (!selected) viewModel.selectSection(index) else focusCategories() },
                        modifier = if (selected) Modifier.focusRequester(sectionFocusRequester).autoFocus(true) else Modifier,
                    )
                }
            }
            if (showCategories) {
                LazyColumn(
                    Modifier
                        .width(200.dp)
                        .fillMaxHeight()
                        .padding(vertical = 10.dp, horizontal = 6.dp)
                        .onFocusChanged { if (it.hasFocus) navLevel.value = 1 },
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    val categories = viewModel.categories
                    // rowContent is built once for the list and invoked below with the item scope
                    // and index of each row.
                    val rowContent = BrowseCategoryItemContent(
                        categories, viewModel, selectedCategoryFocusRequester, section.key == "live",
                        firstCategoryFocusRequester, navLevel, liveGridHasFocus,
                    )
                    // Keyed by section too, so that "Todos" is a new row, which takes focus, in each section.
                    items(categories.size, key = { section.key + categories[it].id }) { index -> rowContent(this, index) }
                }
            }
        }
        // Takes all the width left beside the sidebar and categories, or the whole screen when the
        // sidebar is hidden.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .onFocusChanged { contentHasFocus.value = it.hasFocus }
                    .onKeyEvent(
                        ContentKeyFocusHandler(viewModel, section, firstItemFocusRequester, emptyStateFocusRequester, this, contentHasFocus),
                    )
                    .then(
                        if (section.key == "live") {
                            Modifier.onKeyEvent(
                                LeftKeyCategoryFocusHandler(section, this@Row, focusedLiveIndex, selectedCategoryFocusRequester),
                            )
                        } else Modifier,
                    ),
            ) {
                val movie = viewModel.openMovie
                val series = viewModel.openSeries
                val episode = viewModel.openEpisode
                // Details take priority over section content, checked as episode, then movie, then
                // series. An episode opened from a series therefore covers the series detail.
                when {
                    episode != null -> EpisodeDetail(viewModel, episode.first, episode.second)
                    movie != null -> MovieDetail(viewModel, movie)
                    // focusCategories is passed as onLeftEdge, so leaving the episode rows to the
                    // left returns to the categories.
                    series != null -> SeriesDetail(viewModel, series, focusCategories)
                    section.key == "home" -> HomeContent(
                        viewModel, firstItemFocusRequester, homeCarouselFocusRequester, liveGridHasFocus,
                        focusedLiveIndex, focusedLiveEventName,
                    )
                    section.key == "live" -> LiveTvTv(viewModel, sidebarVisible)
                    section.key == "sports" -> SportsHubTv(viewModel)
                    // Reached only by sections other than home, live and sports. With no category
                    // selected, or with an empty message, it shows a focusable EmptyState so focus
                    // still has a target.
                    viewModel.selectedCategoryId == null || viewModel.emptyMessage != null -> EmptyState(
                        viewModel.emptyMessage ?: "Elige una categoría.",
                        Modifier.focusRequester(emptyStateFocusRequester),
                    )
                    // The guide is reached only with a selected category and no empty message,
                    // because the branch above catches both.
                    section.key == "guide" -> GuideScreenTv(viewModel)
                    else -> MovieSeriesGrid(viewModel, firstItemFocusRequester, focusCategories, returnToGrid)
                }
            }
        }
    }
}

@Composable
private fun EmptyState(message: String, modifier: Modifier = Modifier) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // focusable lets the message hold D-pad focus, and the requester passed in through
        // modifier targets this node.
        Text(message, modifier = modifier.focusable(), color = TextSecondary, fontSize = 15.sp)
    }
}

/** Inicio: carrusel de promociones sobre la grilla de novedades. */
@Composable
private fun HomeContent(
    viewModel: BrowseViewModel,
    firstItemFocusRequester: FocusRequester,
    homeCarouselFocusRequester: FocusRequester,
    liveGridHasFocus: MutableState<Boolean>,
    focusedLiveIndex: MutableState<Int>,
    focusedLiveEventName: MutableState<String?>,
) {
    val items = viewModel.items
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        // Each promo item becomes a Promo slide; OK on a slide runs the action that
        // ContentKindAction returns for its item.
        HomeCarousel(
            viewModel.promoItems.map { HomeCarouselSlide.Promo(it) },
            homeCarouselFocusRequester,
        ) { ContentKindAction(it, viewModel)() }
        Text(
            focusedLiveEventName.value?.let { "Novedades · $it" } ?: "Novedades",
            modifier = Modifier.padding(vertical = 10.dp),
            color = TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // While loading, only a spinner shows below the carousel and the header.
        if (viewModel.itemsLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Column
        }
        // Keys join kind and id, for example "movie42", so a movie and a series with the same id
        // do not collide.
        val itemKey = BrowseGridItemKey({ _, item -> (item as ContentItem).let { "${it.kind}${it.id}" } }, items)
        val cell = BrowseGridItemContent(items, viewModel, firstItemFocusRequester, liveGridHasFocus, focusedLiveIndex, focusedLiveEventName)
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // contentType lets the grid reuse compositions between cells of the same type.
            items(items.size, key = { itemKey(it)!! }, contentType = BrowseGridItemType(items)) { index -> cell(this, index) }
        }
    }
}

/** Carrusel de inicio: una diapositiva a la vez; Izquierda/Derecha cambian, OK abre la promoción. */
@Composable
private fun HomeCarousel(
    slides: List<HomeCarouselSlide>,
    focusRequester: FocusRequester,
    onOpen: (ContentItem) -> Unit,
) {
    // With no slides nothing is drawn, and the carousel requester has no target.
    if (slides.isEmpty()) return
    // Keyed on slides, so the index resets to 0 whenever the slide list changes.
    var index by remember(slides) { mutableIntStateOf(0) }
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Restarts when focus changes. While unfocused, it advances every 8 s and wraps around; for
    // example, with 3 slides, index 2 becomes 0. Once focused, the loop does not run, so the slide
    // holds still.
    LaunchedEffect(slides, focused) {
        while (!focused) {
            delay(8000)
            index = (index + 1) % slides.size
        }
    }
    val slide = slides[index.coerceAtMost(slides.lastIndex)]
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .height(190.dp)
            .clip(shape)
            .background(BgSurface)
            .border(if (focused) 3.dp else 0.dp, if (focused) PrimaryBlue else Color.Transparent, shape)
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (event.key) {
                    // Right and Left stop at the ends instead of wrapping. There they return
                    // false, leaving the key unhandled so focus can move out of the carousel.
                    Key.DirectionRight -> index < slides.lastIndex && run { index += 1; true }
                    Key.DirectionLeft -> index > 0 && run { index -= 1; true }
                    // OK is handled only for a Promo slide, after onOpen runs; a Manual slide
                    // leaves the key unhandled.
                    Key.DirectionCenter, Key.Enter -> (slide as? HomeCarouselSlide.Promo)?.let { onOpen(it.item) } != null
                    else -> false
                }
            }
            .focusable(interactionSource = source),
    ) {
        // Manual slides show no kind label; a Promo shows SERIE for series and PELÍCULA for every
        // other kind.
        val (title, image, label) = when (slide) {
            is HomeCarouselSlide.Promo -> Triple(slide.item.name, slide.item.posterUrl, if (slide.item.kind == "series") "SERIE" else "PELÍCULA")
            is HomeCarouselSlide.Manual -> Triple(slide.banner.title, slide.banner.imageUrl, "")
        }
        PosterImage(image, title, Modifier.fillMaxSize())
        Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
            if (label.isNotEmpty()) Text(label, color = PrimaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(title, color = TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // Shows the position counting from 1, for example "2 / 5".
            Text("${index + 1} / ${slides.size}", color = TextSecondary, fontSize = 12.sp)
        }
    }
}

/** Películas y series: ficha del ítem enfocado sobre la grilla de 5 columnas. */
@Composable
private fun MovieSeriesGrid(
    viewModel: BrowseViewModel,
    firstItemFocusRequester: FocusRequester,
    onLeftEdge: () -> Unit,
    returnToGrid: MutableState<Boolean>,
) {
    val items = viewModel.items
    // Returns before the grid state is remembered, so each load ends with fresh scroll state.
    if (viewModel.itemsLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Stored in the view model, so it survives the grid leaving composition while a detail is
    // open.
    val focusedIndex = viewModel.heroGridFocusIndex
    var hasFocus by remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    val gridScope = rememberCoroutineScope()
    val rowJumpInProgress = remember { mutableStateOf(false) }
    // One requester per item, rebuilt whenever the item list changes; the focus restore below and
    // GridKeyHandler index into it.
    val itemFocusRequesters = remember(items) { List(items.size) { FocusRequester() } }
    // Runs once each time the grid enters composition, for example on returning from a detail. It
    // scrolls to the focused cell, waits a frame, then focuses that cell.
    LaunchedEffect(Unit) {
        if (returnToGrid.value && focusedIndex in items.indices) {
            // Cleared first, so the restore happens once for each closed detail.
            returnToGrid.value = false
            gridState.scrollToItem(focusedIndex)
            // Waiting one frame lets the cell it scrolled to compose and attach its requester
            // before focus is requested.
            withFrameNanos { }
            runCatching { itemFocusRequesters[focusedIndex].requestFocus() }
        }
    }
    // The hero shows the item at focusedIndex; an index out of range, as with an empty list, shows
    // no hero.
    val focused = items.getOrNull(focusedIndex)
    Column(Modifier.fillMaxSize()) {
        if (focused != null) {
            ItemHero(focused, Modifier.fillMaxWidth().height(210.dp))
        }
        val cell = MovieSeriesHeroGridItemContent(
            items, viewModel, firstItemFocusRequester, itemFocusRequesters, focusedIndex, hasFocus,
        ) { viewModel.heroGridFocusIndex = it }
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            state = gridState,
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp).onFocusChanged { hasFocus = it.hasFocus },
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Every cell spans one column, so a cell's row is index / GRID_COLUMNS; for example,
            // index 7 sits in row 1, column 2.
            items(
                items.size,
                key = MovieSeriesHeroGridKey({ _, item -> "${item.kind}${item.id}" }, items),
                span = MovieSeriesHeroGridSpan({ _, _, _ -> GridItemSpan(1) }, items),
                contentType = MovieSeriesHeroGridContentType(items),
            ) { index ->
                Box(
                    Modifier.onKeyEvent(
                        GridKeyHandler(index, GRID_COLUMNS, onLeftEdge, viewModel, gridScope, rowJumpInProgress, gridState, itemFocusRequesters),
                    ),
                ) { cell(this@items, index) }
            }
        }
    }
}

/** Ficha de una película o serie; en el detalle, la imagen más ancha y más líneas de sinopsis. */
@Composable
private fun ItemHero(item: ContentItem, modifier: Modifier, detail: Boolean = false) {
    // Catalog items carry no duration, so 0 is passed. The year is the first four characters of
    // releaseDate.
    HeroInfoCard(
        title = item.name,
        plot = item.plot.orEmpty(),
        cast = item.cast.orEmpty(),
        director = item.director.orEmpty(),
        genre = item.genre.orEmpty(),
        year = item.releaseDate.orEmpty().take(4),
        durationMinutes = 0,
        backdropUrl = item.posterUrl,
        modifier = modifier,
        plotMaxLines = if (detail) 6 else 3,
        bleedToTop = detail,
    )
}

@Composable
private fun PlayButton(progress: ProgressEntry?, onClick: () -> Unit) {
    // Shows Continuar when a saved position above 0 exists, otherwise Reproducir.
    val resume = progress != null && progress.position > 0
    val requester = remember { FocusRequester() }
    // A frame later, so the button wins over the sidebar rows that ask for focus when the screen comes back from the player.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        runCatching { requester.requestFocus() }
    }
    PlayerButton(if (resume) "Continuar" else "Reproducir", PrimaryBlue, Modifier.padding(24.dp).focusRequester(requester), onClick)
}

@Composable
private fun MovieDetail(viewModel: BrowseViewModel, item: ContentItem) {
    Column(Modifier.fillMaxSize()) {
        ItemHero(item, Modifier.fillMaxWidth().weight(1f), detail = true)
        // progressCache is keyed by movieContentId; a missing entry shows Reproducir.
        PlayButton(viewModel.progressCache[viewModel.movieContentId(item)]) { viewModel.playMovie(item) }
    }
}

@Composable
private fun EpisodeDetail(viewModel: BrowseViewModel, season: SeasonUi, episode: EpisodeUi) {
    val series = viewModel.openSeries
    Column(Modifier.fillMaxSize()) {
        HeroInfoCard(
            title = episode.name,
            plot = episode.plot,
            cast = series?.cast.orEmpty(),
            director = series?.director.orEmpty(),
            genre = listOfNotNull(series?.name, season.name).joinToString(" · "),
            year = series?.releaseDate.orEmpty().take(4),
            durationMinutes = episode.durationSecs / 60,
            backdropUrl = episode.imageUrl ?: series?.posterUrl,
            modifier = Modifier.fillMaxWidth().weight(1f),
            plotMaxLines = 6,
            bleedToTop = true,
        )
        PlayButton(viewModel.progressCache[viewModel.episodeContentId(episode)]) {
            // indexOf finds the episode by equality within its own season, and passes its position
            // there.
            viewModel.playEpisode(season, episode, season.episodes.indexOf(episode))
        }
    }
}

/** Ficha de la serie sobre una fila de episodios por temporada. */
@Composable
private fun SeriesDetail(viewModel: BrowseViewModel, series: ContentItem, onLeftEdge: () -> Unit) {
    val seasons = viewModel.seasons
    // Both focus positions reset when a different series is opened.
    var focusedSeasonIndex by remember(series) { mutableIntStateOf(0) }
    var focusedEpisodeIndexInSeason by remember(series) { mutableIntStateOf(0) }
    var episodesHaveFocus by remember { mutableStateOf(false) }
    val restoreFocusRequester = remember { FocusRequester() }
    // One scroll state per season row, recreated when the seasons list changes.
    val rowStates = remember(seasons) { List(seasons.size) { LazyListState() } }
    // Once seasons arrive with no episode focused, focus goes to restoreFocusRequester;
    // runCatching covers a requester no row has attached yet.
    LaunchedEffect(seasons) {
        if (seasons.isNotEmpty() && !episodesHaveFocus) runCatching { restoreFocusRequester.requestFocus() }
    }
    Column(Modifier.fillMaxSize()) {
        ItemHero(series, Modifier.fillMaxWidth().height(230.dp))
        when {
            // Loading is checked before emptiness, so the no-episodes message appears only after
            // loading ends.
            viewModel.seasonsLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            seasons.isEmpty() -> EmptyState("Esta serie no tiene episodios disponibles.")
            else -> LazyColumn(
                Modifier.weight(1f).padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Rows are keyed by season number, which must be unique within the list.
                items(seasons.size, key = { seasons[it].number }) { index ->
                    SeriesDetailEpisodeRowContent(
                        items = seasons,
                        index = index,
                        viewModel = viewModel,
                        rowStates = rowStates,
                        onEpisodesFocusChanged = SeriesEpisodesFocusListener { episodesHaveFocus = it },
                        focusedSeasonIndex = focusedSeasonIndex,
                        focusedEpisodeIndexInSeason = focusedEpisodeIndexInSeason,
                        onLeftEdge = onLeftEdge,
                        onEpisodeFocusChanged = { season, episodeIndex ->
                            focusedSeasonIndex = seasons.indexOf(season)
                            focusedEpisodeIndexInSeason = episodeIndex
                        },
                        restoreFocusRequester = restoreFocusRequester,
                    )
                }
            }
        }
    }
}
